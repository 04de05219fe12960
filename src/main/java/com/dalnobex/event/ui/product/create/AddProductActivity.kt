/*
 * Lets an exhibitor create a product or edit an existing one, chosen by the launching intent's
 * action. After the theme is applied, the presenter is asked for the exhibitor details, shown as
 * the subtitle, and for the categories. onBindProductDetail fills the form and keeps the loaded
 * product as oldProduct. Picked images are copied into cache files and listed next to the existing
 * ones, and removing an existing image marks it on oldProduct. Saving validates name and category,
 * builds an AddProductDetail and hands it to the presenter together with oldProduct, and
 * productSaved then returns RESULT_OK to the caller.
 */
package com.dalnobex.event.ui.product.create

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText

import com.dalnobex.event.R
import com.dalnobex.event.dao.model.auth.AppEdition
import com.dalnobex.event.dao.model.exhibitor.ExhibitorDetail
import com.dalnobex.event.dao.model.product.ProductDetail
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.master.model.MasterData
import com.dalnobex.event.ui.base.BaseActivity
import com.dalnobex.event.utils.ControlUtil

import java.io.File

class AddProductActivity : BaseActivity(), AddProductContract.View, OnRecyclerViewClickListener {

    companion object {
        /**
         * Intent action that puts the screen into edit mode; any other action means adding a new
         * product.
         */
        const val UPDATE_PRODUCT = "com.dalnobex.aeedccairo122019.UPDATE_PRODUCT"
        /**
         * Request code for the image picker, matched in onActivityResult.
         */
        private const val REQ_PICK_IMAGE = 21
    }

    private lateinit var toolbar: Toolbar
    private lateinit var editName: EditText
    private lateinit var editDescription: EditText
    private lateinit var editCategory: EditText
    private lateinit var btnSave: Button
    private lateinit var imageAdapter: AddImageListAdapter
    private lateinit var categoryAdapter: ProductCategoryAdapter
    private var presenter: AddProductContract.Presenter? = null
    private var updateProduct = false
    private var productId = 0
    /**
     * Product bound in edit mode; it stays null when adding, and a save in edit mode does nothing
     * until it is set.
     */
    private var oldProduct: ProductDetail? = null
    /**
     * 0 means no category chosen yet, which onSaveClick rejects.
     */
    private var categoryId = 0
    private var categoryName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_product)
        toolbar = findViewById(R.id.toolbar)
        setUpToolbar(toolbar)
        updateProduct = UPDATE_PRODUCT == intent.action
        productId = intent.getIntExtra("product_id", 0)
        // Edit mode needs a positive product_id extra; without it the screen closes before any
        // view or presenter is set up.
        if (updateProduct && productId <= 0) {
            showToastMessage("Product not found")
            finish()
            return
        }
        toolbar.title = if (updateProduct) "Edit Product" else "Add Product"
        editName = findViewById(R.id.edit_name)
        editDescription = findViewById(R.id.edit_description)
        editCategory = findViewById<EditText>(R.id.edit_category).apply { setOnClickListener { onCategoryClick() } }
        findViewById<Button>(R.id.btn_add_image).setOnClickListener {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQ_PICK_IMAGE)
        }
        btnSave = findViewById<Button>(R.id.btn_save).apply { setOnClickListener { onSaveClick() } }

        val rvImages = findViewById<RecyclerView>(R.id.rv_images)
        rvImages.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        imageAdapter = AddImageListAdapter(this, this)
        rvImages.adapter = imageAdapter
        categoryAdapter = ProductCategoryAdapter(this)

        if (presenter == null) presenter = AddProductPresenter(this)
        getAppEditionDetail()
    }

    override fun onApplyTheme(appEdition: AppEdition) {
        super.onApplyTheme(appEdition)
        btnSave.setBackgroundColor(mPrimaryColor)
        // The product id and edit flag travel with this request, and in add mode productId is 0.
        presenter?.fetchMyExhibitorDetails(appEditionId, productId, updateProduct)
        // false means the categories only fill the adapter; the chooser dialog opens only for
        // requests made by onCategoryClick.
        presenter?.fetchProductCategories(appEditionId, false)
    }

    override fun onResume() {
        super.onResume()
        presenter?.onViewAttached(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.onViewDestroy()
    }

    override fun onBindMyExhibitorDetail(exhibitorDetail: ExhibitorDetail) {
        toolbar.subtitle = exhibitorDetail.catalogName
    }

    override fun onBindProductCategories(productCategoryDetails: List<MasterData>, isButtonPressed: Boolean) {
        categoryAdapter.addItems(productCategoryDetails)
        if (isButtonPressed && productCategoryDetails.isNotEmpty()) showCategoryDialog()
    }

    override fun onBindProductDetail(productDetail: ProductDetail) {
        oldProduct = productDetail
        editName.setText(productDetail.name)
        editDescription.setText(productDetail.description)
        categoryId = productDetail.productCategoryId ?: 0
        categoryName = productDetail.productCategoryDetail?.name
        editCategory.setText(categoryName)
        // Existing images keep their server id, and a missing path becomes an empty string.
        imageAdapter.addItems(productDetail.productImages.orEmpty().map { AddProductDetail.ImagePath(it.productImageId, it.path ?: "") })
    }

    override fun productSaved() {
        showToastMessage("Product saved")
        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun onCategoryClick() {
        // With nothing cached yet, the categories are fetched with true so the dialog opens once
        // they arrive; an empty result opens nothing.
        if (categoryAdapter.count == 0) presenter?.fetchProductCategories(appEditionId, true)
        else showCategoryDialog()
    }

    private fun showCategoryDialog() {
        AlertDialog.Builder(this)
                .setTitle("Select a category")
                .setAdapter(categoryAdapter) { _, position ->
                    val category = categoryAdapter.getItem(position)
                    categoryId = category.valueId
                    categoryName = category.value
                    editCategory.setText(categoryName)
                    // Clears the category error left by an earlier save attempt.
                    ControlUtil.getInstance().setEditError(editCategory, null)
                }
                .show()
    }

    override fun onItemViewClick(obj: Any, parent: ViewGroup, view: View, position: Int) {
        if (view.id != R.id.img_close) return
        val image = obj as AddProductDetail.ImagePath
        // Sets status 0 on the matching image of oldProduct, which later goes to
        // saveOrUpdateProduct; an image with no match, such as a newly picked one or any image in
        // add mode, is only dropped from the list.
        oldProduct?.productImages?.firstOrNull { it.productImageId == image.productImageId }?.status = 0
        imageAdapter.removeItemAt(position)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // Ignores other request codes, a cancelled picker and results without a uri.
        if (requestCode != REQ_PICK_IMAGE || resultCode != Activity.RESULT_OK || uri == null) return
        try {
            val file = File(cacheDir, "product_${System.currentTimeMillis()}.jpg")
            // A null stream from the resolver throws here and, like any copy failure, ends in the
            // toast below; use closes both streams.
            contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
            imageAdapter.addItem(AddProductDetail.ImagePath(file.absolutePath))
        } catch (e: Exception) {
            showToastMessage("Failed to add image")
        }
    }

    private fun onSaveClick() {
        val controlUtil = ControlUtil.getInstance()
        // Errors from the previous attempt are cleared first, so only the first failing check
        // below shows one.
        controlUtil.setEditError(editName, null)
        controlUtil.setEditError(editCategory, null)
        val name = editName.text.toString().trim()
        if (name.isEmpty()) {
            controlUtil.setEditError(editName, getString(R.string.err_msg_field_required))
            return
        }
        if (categoryId <= 0) {
            controlUtil.setEditError(editCategory, "Select a category")
            return
        }
        // In edit mode nothing is saved until the product detail has been bound.
        if (updateProduct && oldProduct == null) return
        val product = AddProductDetail()
        if (updateProduct) product.exhibitorProductId = productId
        product.name = name
        product.description = editDescription.text.toString().trim()
        product.productCategoryId = categoryId
        product.productCategory = categoryName
        product.status = oldProduct?.status
        // toList copies the adapter's images, so later changes to the list don't alter the
        // request.
        product.imagePaths = imageAdapter.items.toList()
        presenter?.saveOrUpdateProduct(updateProduct, product, oldProduct)
    }
}
