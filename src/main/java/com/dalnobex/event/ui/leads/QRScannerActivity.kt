/*
 * Embeds a ZXing scanner view in the layout's frame container, starts the camera on resume and
 * stops it on pause. When PhoneUtils.checkOSVersion(23) is true, the camera starts only if CAMERA
 * permission is held; otherwise permission is requested with code 10, and a denial shows a toast
 * and finishes. The first decoded barcode's text goes back to the caller as a RESULT_OK intent
 * extra under REGISTRATION_ID, and the activity then closes.
 */
package com.dalnobex.event.ui.leads

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.widget.FrameLayout

import com.google.zxing.Result
import com.dalnobex.event.R
import com.dalnobex.event.ui.base.BaseActivity
import com.dalnobex.event.utils.PermissionUtil
import com.dalnobex.event.utils.PhoneUtils

import me.dm7.barcodescanner.zxing.ZXingScannerView

class QRScannerActivity : BaseActivity(), ZXingScannerView.ResultHandler {

    /**
     * Created in onCreate and shared by onResume, onPause and handleResult; the safe calls do
     * nothing if it is still null.
     */
    private var mScannerView: ZXingScannerView? = null
    lateinit var frameLayout: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_scanner)
        setUpToolbar(findViewById(R.id.toolbar))

        frameLayout = findViewById(R.id.frame_container)
        // Built in code rather than inflated, so it must be added to the container before onResume
        // starts the camera.
        mScannerView = ZXingScannerView(this)
        frameLayout.addView(mScannerView)

    }


    override fun onResume() {
        super.onResume()

        if (PhoneUtils.checkOSVersion(23)) {
            if (PermissionUtil.hasPermission(this, Manifest.permission.CAMERA)) {
                mScannerView?.setResultHandler(this)
                mScannerView?.startCamera()
            }else{
                // Code 10 must match the check in onRequestPermissionsResult, or a denial would
                // never close the scanner.
                PermissionUtil.requestPermission(this, arrayOf(Manifest.permission.CAMERA), 10)
            }
        } else {
            // On this branch the camera starts with no permission check at all.
            mScannerView?.setResultHandler(this)
            mScannerView?.startCamera()
        }
    }
    override fun onPause() {
        super.onPause()
        // Every pause releases the camera, and the next onResume registers the handler again and
        // restarts it.
        mScannerView?.stopCamera()
    }

    override fun handleResult(rawResult: Result) {
        Log.v(TAG, rawResult.text)
        Log.v(TAG, rawResult.barcodeFormat.toString())

        val scanResult = rawResult.text
        mScannerView!!.resumeCameraPreview(this)

        val intent = Intent()
        // Callers read the scanned text back through this key.
        intent.putExtra(REGISTRATION_ID, scanResult)
        setResult(Activity.RESULT_OK, intent)
        closeActivity()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 10) {
            // An empty grantResults means the request was cancelled, so it counts as a denial and
            // closes the scanner. When granted, onResume, which runs right after this, starts the camera.
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showToastMessage("Enable to access QR code scanner")
                finish()
            }
        }
    }
    companion object {
        private val TAG = "QRScannerActivity"
        /**
         * Public so that callers can read the result extra with the same key.
         */
        const val REGISTRATION_ID = "registration_id"
    }
}
