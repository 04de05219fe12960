/*
 * Holds, as compile-time string constants, the table names, column names and CREATE TABLE
 * statements for a local SQLite database of event data: app editions, exhibitors, products,
 * sessions, speakers, messages, contacts and voting, among others. Each section follows one
 * pattern: a table-name constant, then column-name constants, then a CREATE statement joined
 * together from those same constants, so the schema text and any query built from the constants
 * use identical spellings. Many tables pair a private AUTOINCREMENT key with a separate public
 * integer id column, and every table except app_editions has an app edition id column under one of
 * several names. Nothing here runs SQL; a statement takes effect only where other code executes
 * it, and a table already on disk keeps whatever columns it was created with.
 */
package com.dalnobex.event.dao.db

/**
 * Every member is a const val, so each reference to one of these names is replaced by the literal
 * string at compile time; after changing a value, every module that reads it must be recompiled to
 * pick up the new text.
 */
object DBConstants {

    /**
     * App Editions Constants
    */
    const val TABLE_APP_EDITIONS = "app_editions"
    /**
     * This key is public and has no AUTOINCREMENT, so in SQLite it is an alias of the rowid. An
     * insert that supplies _id stores that exact value, and a second row with the same _id is
     * rejected unless the insert uses a conflict clause such as REPLACE. An insert that omits it
     * gets the current largest key plus one, so with keys 1 to 5 and row 5 deleted, the next
     * omitted key is 5 again.
     */
    const val COLUMN_AE_ID = "_id"
    const val COLUMN_AE_EVENT_ID = "event_id"
    const val COLUMN_AE_EDITION_ID = "edition_id"
    /**
     * A bare column named order would collide with the SQL keyword ORDER and need quoting in every
     * statement; the name ae_order avoids that.
     */
    const val COLUMN_AE_ORDER = "ae_order"
    const val COLUMN_AE_NAME = "name"
    /**
     * Colours, URLs and image references are plain TEXT with no format check in the schema, so
     * readers get back exactly the string the writer stored.
     */
    const val COLUMN_AE_PRIMARY_COLOR = "primary_color"
    const val COLUMN_AE_ACTION_COLOR = "action_color"
    const val COLUMN_AE_TERMS_URL = "terms_url"
    const val COLUMN_AE_LOGO = "logo"
    const val COLUMN_AE_EVENT_LOGO = "event_logo"
    const val COLUMN_AE_EDITION_LOGO = "edition_logo"
    const val COLUMN_AE_SPLASH_SCREEN = "splash_screen"
    const val COLUMN_AE_HOME_SLIDER_1 = "home_slider_1"
    const val COLUMN_AE_HOME_SLIDER_2 = "home_slider_2"
    const val COLUMN_AE_HOME_SLIDER_3 = "home_slider_3"
    const val COLUMN_AE_EVENT_FULL_NAME = "event_full_name"
    const val COLUMN_AE_EVENT_DESCRIPTION = "event_description"
    const val COLUMN_AE_EDITION_DESCRIPTION = "edition_description"
    const val COLUMN_AE_EDITION_MG_NAME = "edition_manager_name"
    const val COLUMN_AE_EDITION_MG_EMAIL = "edition_manager_email"
    const val COLUMN_AE_EDITION_MG_PHONE = "edition_manager_phone"
    const val COLUMN_AE_EVENT_WEBSITE = "event_website"
    const val COLUMN_AE_EDITION_ADD_LINE_1 = "edition_add_line_1"
    const val COLUMN_AE_EDITION_ADD_LINE_2 = "edition_add_line_2"
    const val COLUMN_AE_EDITION_FOOTER_INFO = "edition_footer_info"
    const val COLUMN_AE_TWITTER_MENTION = "twitter_mention"
    /**
     * SQLite has no boolean type, so the two login flags are INTEGER columns. Neither has a
     * DEFAULT, so a row inserted without them holds NULL rather than 0, and a reader has to handle
     * NULL separately from a false value.
     */
    const val COLUMN_AE_LOGIN_BTN_ENABLED = "login_button_enable"
    const val COLUMN_AE_LOGIN_MSG_ENABLED = "login_message_enable"
    const val COLUMN_AE_LOGIN_MSG = "login_message"
    /**
     * SQLite has no date type, so start and end are TEXT. Comparisons and ORDER BY on them are
     * string comparisons, which follow time order only when every value uses the same fixed-width,
     * most-significant-first layout.
     */
    const val COLUMN_AE_START_DT = "start_date_time"
    const val COLUMN_AE_END_DT = "end_date_time"

    /**
     * Expands to one statement beginning "CREATE TABLE app_editions ( _id INTEGER PRIMARY KEY,
     * event_id INTEGER, edition_id INTEGER, ae_order INTEGER, name TEXT," and ending
     * "end_date_time TEXT); ". Every fragment except the last ends in ", ". A new column needs its
     * constant above and a fragment placed before the closing one.
     */
    const val CREATE_TABLE_APP_EDITIONS = ("CREATE TABLE " + TABLE_APP_EDITIONS + " ( "
            + COLUMN_AE_ID + " INTEGER PRIMARY KEY, "
            + COLUMN_AE_EVENT_ID + " INTEGER, "
            + COLUMN_AE_EDITION_ID + " INTEGER, "
            + COLUMN_AE_ORDER + " INTEGER, "
            + COLUMN_AE_NAME + " TEXT, "
            + COLUMN_AE_PRIMARY_COLOR + " TEXT, "
            + COLUMN_AE_ACTION_COLOR + " TEXT, "
            + COLUMN_AE_TERMS_URL + " TEXT, "
            + COLUMN_AE_LOGO + " TEXT, "
            + COLUMN_AE_EVENT_LOGO + " TEXT, "
            + COLUMN_AE_EDITION_LOGO + " TEXT, "
            + COLUMN_AE_SPLASH_SCREEN + " TEXT, "
            + COLUMN_AE_HOME_SLIDER_1 + " TEXT, "
            + COLUMN_AE_HOME_SLIDER_2 + " TEXT, "
            + COLUMN_AE_HOME_SLIDER_3 + " TEXT, "
            + COLUMN_AE_EVENT_FULL_NAME + " TEXT, "
            + COLUMN_AE_EVENT_DESCRIPTION + " TEXT, "
            + COLUMN_AE_EDITION_DESCRIPTION + " TEXT, "
            + COLUMN_AE_EDITION_MG_NAME + " TEXT, "
            + COLUMN_AE_EDITION_MG_EMAIL + " TEXT, "
            + COLUMN_AE_EDITION_MG_PHONE + " TEXT, "
            + COLUMN_AE_EVENT_WEBSITE + " TEXT, "
            + COLUMN_AE_EDITION_ADD_LINE_1 + " TEXT, "
            + COLUMN_AE_EDITION_ADD_LINE_2 + " TEXT, "
            + COLUMN_AE_EDITION_FOOTER_INFO + " TEXT, "
            + COLUMN_AE_TWITTER_MENTION + " TEXT, "
            + COLUMN_AE_LOGIN_BTN_ENABLED + " INTEGER, "
            + COLUMN_AE_LOGIN_MSG_ENABLED + " INTEGER, "
            + COLUMN_AE_LOGIN_MSG + " TEXT, "
            + COLUMN_AE_START_DT + " TEXT, "
            + COLUMN_AE_END_DT + " TEXT); ")
    /**
     * Application Modules Constants
     */
    const val TABLE_APP_MODULE = "menu"
    /**
     * The table's own key constant is private, so code outside this object cannot name this column
     * through a constant; inside the object, only CREATE_TABLE_MENU uses it. With AUTOINCREMENT, a
     * new key is always larger than any key the table has ever issued: with keys 1 to 5 and row 5
     * deleted, the next insert gets 6, not 5.
     */
    private const val COLUMN_AM_ID = "am_id"
    /**
     * The constant is called COLUMN_AM_MENU_ID, but the column it names is app_module_id; the
     * table follows the string, not the constant's name.
     */
    const val COLUMN_AM_MENU_ID = "app_module_id"
    /**
     * The string app_edition_id is the column name in many tables in this object. A query joining
     * two of them must qualify it with the table name, or SQLite reports an ambiguous column name.
     */
    const val COLUMN_AM_APP_EDITION_ID = "app_edition_id"
    const val COLUMN_AM_NAME = "am_name"
    const val COLUMN_AM_TYPE = "am_type"
    const val COLUMN_AM_STATUS = "am_status"
    /**
     * am_status and am_order have no DEFAULT, so rows inserted without them hold NULL. SQLite
     * sorts NULL before every number, so ORDER BY am_order lists those rows first.
     */
    const val COLUMN_AM_ORDER = "am_order"

    /**
     * The table is named menu although its constants use the TABLE_APP_MODULE and COLUMN_AM_
     * names. It expands to "CREATE TABLE menu ( am_id INTEGER PRIMARY KEY AUTOINCREMENT,
     * app_module_id INTEGER , ..."; the space before each comma does not affect parsing.
     */
    const val CREATE_TABLE_MENU = ("CREATE TABLE " + TABLE_APP_MODULE + " ( "
            + COLUMN_AM_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_AM_MENU_ID + " INTEGER , "
            + COLUMN_AM_APP_EDITION_ID + " INTEGER , "
            + COLUMN_AM_NAME + " TEXT , "
            + COLUMN_AM_TYPE + " TEXT , "
            + COLUMN_AM_STATUS + " INTEGER , "
            + COLUMN_AM_ORDER + " INTEGER ); ")
    /**
     * Floor Plan Constants
     */
    const val TABLE_FLOOR_PLAN = "floor_plan"
    /**
     * In floor_plan the private key column is map_id, and the public COLUMN_FP_MAP_ID names a
     * different column, fp_id. Queries must pick the constant by its string value, not by its
     * name.
     */
    private const val COLUMN_FP_ID = "map_id"
    const val COLUMN_FP_MAP_ID = "fp_id"
    /**
     * Here the edition column carries an fp_ prefix, so joining floor_plan with a table that has
     * app_edition_id gives no ambiguous column.
     */
    const val COLUMN_FP_APP_EDITION_ID = "fp_app_edition_id"
    const val COLUMN_FP_TITLE = "map_title"
    /**
     * map_parent_id defaults to 0, so a row inserted without a parent stores 0, not NULL. A search
     * for such rows has to match = 0 rather than IS NULL.
     */
    const val COLUMN_FP_PARENT_ID = "map_parent_id"
    const val COLUMN_FP_IMG_PATH = "map_img_path"
    /**
     * Width and height have INTEGER affinity. SQLite converts a REAL to an integer only when no
     * information is lost, so 800.0 is stored as 800, while 800.5 stays 800.5.
     */
    const val COLUMN_FP_IMG_WIDTH = "map_img_width"
    const val COLUMN_FP_IMG_HEIGHT = "map_img_height"
    /**
     * DOUBLE is not a SQLite storage class. By SQLite's affinity rules, a declared type containing
     * DOUB gets REAL affinity, so these coordinates are kept as floating point, and an integer 12
     * written here reads back as 12.0.
     */
    const val COLUMN_FP_PARENT_X = "map_parent_x"
    const val COLUMN_FP_PARENT_Y = "map_parent_y"

    /**
     * Expands to "CREATE TABLE floor_plan ( map_id INTEGER PRIMARY KEY AUTOINCREMENT, fp_id
     * INTEGER, fp_app_edition_id INTEGER, ..." and ends in "DOUBLE);" with no trailing space,
     * which makes no difference when executed.
     */
    const val CREATE_TABLE_FLOOR_PLAN = ("CREATE TABLE " + TABLE_FLOOR_PLAN + " ( "
            + COLUMN_FP_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_FP_MAP_ID + " INTEGER, "
            + COLUMN_FP_APP_EDITION_ID + " INTEGER, "
            + COLUMN_FP_TITLE + " TEXT, "
            + COLUMN_FP_PARENT_ID + " INTEGER DEFAULT 0, "
            + COLUMN_FP_IMG_PATH + " TEXT, "
            + COLUMN_FP_IMG_WIDTH + " INTEGER, "
            + COLUMN_FP_IMG_HEIGHT + " INTEGER, "
            + COLUMN_FP_PARENT_X + " DOUBLE, "
            + COLUMN_FP_PARENT_Y + " DOUBLE);")
    /**
     * Product Image / Exhibitor Product Image Constants
     */
    const val TABLE_PRODUCT_IMAGE = "product_image"
    private const val COLUMN_PI_ID = "product_image_id"
    const val COLUMN_PI_APP_EDITION_ID = "app_edition_id"
    const val COLUMN_PI_PRODUCT_IMAGE_ID = "pi_product_image_id"
    const val COLUMN_PI_PRODUCT_ID = "pi_product_id"
    /**
     * COLUMN_PI_PATH names the pi_name column, so code writing or reading this value must use this
     * constant to reach that column.
     */
    const val COLUMN_PI_PATH = "pi_name"
    /**
     * The created and updated times are TEXT with no defaults, so the schema never fills them in;
     * they are set only when an insert or update writes them.
     */
    const val COLUMN_PI_CREATED_AT = "pi_created_at"
    const val COLUMN_PI_UPDATED_AT = "pi_updated_at"

    /**
     * The CREATE lists pi_product_image_id before app_edition_id, the reverse of the constant
     * order above. This matters only to code that reads columns by position, such as an index into
     * a SELECT * result, not to access by name.
     */
    const val CREATE_TABLE_PRODUCT_IMAGE = ("CREATE TABLE " + TABLE_PRODUCT_IMAGE + " ( " +
            COLUMN_PI_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_PI_PRODUCT_IMAGE_ID + " INTEGER , " +
            COLUMN_PI_APP_EDITION_ID + " INTEGER , " +
            COLUMN_PI_PRODUCT_ID + " INTEGER , " +
            COLUMN_PI_PATH + " TEXT , " +
            COLUMN_PI_CREATED_AT + " TEXT , " +
            COLUMN_PI_UPDATED_AT + " TEXT); ")

    /**
     * Exhibitor Constants
     */
    const val TABLE_EXHIBITOR = "exhibitor"
    private const val COLUMN_EXHIBITOR_ID = "exhibitor_id"
    /**
     * ex_exhibitor_id is a plain INTEGER with no UNIQUE constraint, so inserting the same id twice
     * gives two rows; nothing in this schema keeps one row per id, and the same holds for the
     * public id columns of the other tables here.
     */
    const val COLUMN_EX_EXHIBITOR_ID = "ex_exhibitor_id"
    const val COLUMN_EX_APP_EDITION_ID = "app_edition_id"
    const val COLUMN_EX_SHORT_NAME = "ex_short_name"
    const val COLUMN_EX_CATALOG_NAME = "ex_catalog_name"
    /**
     * The booth number is TEXT, so values sort as strings: "10" comes before "9".
     */
    const val COLUMN_EX_BOOTH_NUMBER = "ex_booth_number"
    const val COLUMN_EX_PROFILE = "ex_profile"
    const val COLUMN_EX_LOGO = "ex_logo"
    const val COLUMN_EX_FLAG_IMG = "ex_flag_image"
    const val COLUMN_EX_COUNTRY = "ex_country"
    /**
     * ex_map_id defaults to 0, and ex_map_x and ex_map_y get REAL affinity from DOUBLE, the same
     * shapes as the parent id and coordinates in floor_plan.
     */
    const val COLUMN_EX_MAP_ID = "ex_map_id"
    const val COLUMN_EX_MAP_X = "ex_map_x"
    const val COLUMN_EX_MAP_Y = "ex_map_y"
    const val COLUMN_EX_PROD_NEED_APPROVAL = "ex_prod_need_approval"
    const val COLUMN_EX_STATUS = "ex_status"

    /**
     * Example: an insert that gives only ex_exhibitor_id and app_edition_id leaves the text and
     * coordinate columns NULL and stores 0 in ex_map_id, ex_prod_need_approval and ex_status,
     * because only those three columns have defaults.
     */
    const val CREATE_TABLE_EXHIBITOR = ("CREATE TABLE " + TABLE_EXHIBITOR + " ( "
            + COLUMN_EXHIBITOR_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_EX_EXHIBITOR_ID + " INTEGER, "
            + COLUMN_EX_APP_EDITION_ID + " INTEGER, "
            + COLUMN_EX_SHORT_NAME + " TEXT, "
            + COLUMN_EX_CATALOG_NAME + " TEXT, "
            + COLUMN_EX_BOOTH_NUMBER + " TEXT, "
            + COLUMN_EX_PROFILE + " TEXT, "
            + COLUMN_EX_LOGO + " TEXT, "
            + COLUMN_EX_FLAG_IMG + " TEXT, "
            + COLUMN_EX_COUNTRY + " TEXT, "
            + COLUMN_EX_MAP_ID + " INTEGER DEFAULT 0, "
            + COLUMN_EX_MAP_X + " DOUBLE, "
            + COLUMN_EX_MAP_Y + " DOUBLE, "
            + COLUMN_EX_PROD_NEED_APPROVAL + " INTEGER DEFAULT 0, "
            + COLUMN_EX_STATUS + " INTEGER DEFAULT 0);")


    /**
     * Exhibitor Product Constants
     */
    const val TABLE_PRODUCT = "product"
    private const val COLUMN_PROD_ID = "product_id"
    const val COLUMN_PROD_PRODUCT_ID = "prod_product_id"
    /**
     * prod_exhibitor_id holds an exhibitor id value but is not declared as a foreign key, so a
     * product row is accepted even when no exhibitor row carries that id.
     */
    const val COLUMN_PROD_EXHIBITOR_ID = "prod_exhibitor_id"
    const val COLUMN_PROD_APP_EDITION_ID = "app_edition_id"
    const val COLUMN_PROD_NAME = "prod_name"
    const val COLUMN_PROD_DESCRIPTION = "prod_description"
    const val COLUMN_PROD_CATEGORY_ID = "prod_category_id"
    /**
     * Each product row stores both the category id and its name. A name changed in
     * product_categories does not reach prod_category until the product row is rewritten.
     */
    const val COLUMN_PROD_CATEGORY = "prod_category"
    /**
     * prod_approved defaults to 0, while prod_status has no default and is NULL when an insert
     * omits it.
     */
    const val COLUMN_PROD_APPROVED = "prod_approved"
    const val COLUMN_PROD_STATUS = "prod_status"

    /**
     * The constant is named CREATE_TABLE_EXHIBITOR_PRODUCT, but the table it creates is product.
     * It expands to "CREATE TABLE product ( product_id INTEGER PRIMARY KEY AUTOINCREMENT,
     * prod_product_id INTEGER, ...".
     */
    const val CREATE_TABLE_EXHIBITOR_PRODUCT = ("CREATE TABLE " + TABLE_PRODUCT + " ( "
            + COLUMN_PROD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_PROD_PRODUCT_ID + " INTEGER, "
            + COLUMN_PROD_EXHIBITOR_ID + " INTEGER, "
            + COLUMN_PROD_APP_EDITION_ID + " INTEGER, "
            + COLUMN_PROD_NAME + " TEXT, "
            + COLUMN_PROD_DESCRIPTION + " TEXT , "
            + COLUMN_PROD_CATEGORY_ID + " INTEGER, "
            + COLUMN_PROD_CATEGORY + " TEXT, "
            + COLUMN_PROD_APPROVED + " INTEGER DEFAULT 0, "
            + COLUMN_PROD_STATUS + " INTEGER); ")

    /**
     * Fav Exhibitor Constants
     */
    const val TABLE_FAV_EXHIBITOR = "fav_exhibitor"
    private const val COLUMN_FAV_EX_ID = "fav_ex_id"
    const val COLUMN_FAV_EX_WEB_ID = "fav_ex_web_id"
    const val COLUMN_FAV_EX_APP_EDITION_ID = "app_edition_id"
    const val COLUMN_FAV_EX_EXHIBITOR_ID = "fav_ex_exhibitor_id"
    const val COLUMN_FAV_EX_STATUS_ID = "fav_ex_status_id"
    /**
     * fav_ex_is_synced defaults to 1 and fav_ex_status_id to 0, so a favourite inserted without
     * either field is stored as 1 and 0. A row that should start at 0 in fav_ex_is_synced must
     * have 0 written explicitly.
     */
    const val COLUMN_FAV_EX_IS_SYNCED = "fav_ex_is_synced"
    const val COLUMN_FAV_EX_CREATED_AT = "fav_ex_created_at"
    const val COLUMN_FAV_EX_UPDATED_AT = "fav_ex_updated_at"

    /**
     * Example: inserting only fav_ex_exhibitor_id = 42 and app_edition_id = 7 yields a row with a
     * new fav_ex_id, fav_ex_web_id NULL, fav_ex_status_id 0, fav_ex_is_synced 1 and both
     * timestamps NULL.
     */
    const val CREATE_TABLE_FAV_EXHIBITOR = ("CREATE TABLE " + TABLE_FAV_EXHIBITOR + " ( "
            + COLUMN_FAV_EX_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_FAV_EX_WEB_ID + " INTEGER, "
            + COLUMN_FAV_EX_APP_EDITION_ID + " INTEGER, "
            + COLUMN_FAV_EX_EXHIBITOR_ID + " INTEGER, "
            + COLUMN_FAV_EX_STATUS_ID + " INTEGER DEFAULT 0, "
            + COLUMN_FAV_EX_IS_SYNCED + " INTEGER DEFAULT 1, "
            + COLUMN_FAV_EX_CREATED_AT + " TEXT, "
            + COLUMN_FAV_EX_UPDATED_AT + " TEXT); ")

    /**
     * Fav Products Constants
     */
    const val TABLE_FAV_PRODUCT = "fav_product"
    private const val COLUMN_FAV_PROD_ID = "fav_prod_id"
    /**
     * The web id column here is fav_web_prod_id, with its words in a different order from
     * fav_ex_web_id in fav_exhibitor, so the two tables cannot share one column-name string for
     * it.
     */
    const val COLUMN_FAV_PROD_WEB_ID = "fav_web_prod_id"
    const val COLUMN_FAV_PROD_APP_EDITION_ID = "app_edition_id"
    const val COLUMN_FAV_PROD_PRODUCT_ID = "fav_prod_product_id"
    const val COLUMN_FAV_PROD_STATUS_ID = "fav_prod_status_id"
    const val COLUMN_FAV_PROD_IS_SYNCED = "fav_prod_is_synced"
    const val COLUMN_FAV_PROD_CREATED_AT = "fav_prod_created_at"
    const val COLUMN_FAV_PROD_UPDATED_AT = "fav_prod_updated_at"

    /**
     * Same layout and defaults as fav_exhibitor, with a product id in place of the exhibitor id.
     * The statement ends "TEXT) " without a semicolon, which a single-statement execute accepts.
     */
    const val CREATE_TABLE_FAV_PRODUCT = ("CREATE TABLE " + TABLE_FAV_PRODUCT + " ( "
            + COLUMN_FAV_PROD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_FAV_PROD_WEB_ID + " INTEGER, "
            + COLUMN_FAV_PROD_APP_EDITION_ID + " INTEGER, "
            + COLUMN_FAV_PROD_PRODUCT_ID + " INTEGER, "
            + COLUMN_FAV_PROD_STATUS_ID + " INTEGER DEFAULT 0, "
            + COLUMN_FAV_PROD_IS_SYNCED + " INTEGER DEFAULT 1, "
            + COLUMN_FAV_PROD_CREATED_AT + " TEXT, "
            + COLUMN_FAV_PROD_UPDATED_AT + " TEXT) ")

    /**
     * Master Product Category Constants
     */
    const val TABLE_MASTER_PROD_CATEGORY = "product_categories"
    private const val COLUMN_PC_ID = "pc_id"
    const val COLUMN_PC_PROD_CATEGORY_ID = "pc_prod_category_id"
    const val COLUMN_PC_APP_EDITION_ID = "app_edition_id"
    const val COLUMN_PC_NAME = "pc_name"
    /**
     * pc_status defaults to 0, so a category inserted without a status is stored with 0.
     */
    const val COLUMN_PC_STATUS = "pc_status"

    /**
     * Expands to "CREATE TABLE product_categories ( pc_id INTEGER PRIMARY KEY AUTOINCREMENT,
     * pc_prod_category_id INTEGER,  ..."; the doubled spaces after the commas are ignored by the
     * parser.
     */
    const val CREATE_TABLE_MASTER_PROD_CATEGORIES =
            ("CREATE TABLE " + TABLE_MASTER_PROD_CATEGORY + " ( "
                    + COLUMN_PC_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_PC_PROD_CATEGORY_ID + " INTEGER,  "
                    + COLUMN_PC_APP_EDITION_ID + " INTEGER,  "
                    + COLUMN_PC_NAME + " TEXT,  "
                    + COLUMN_PC_STATUS + " INTEGER DEFAULT 0); ")


    /**
     * User Business Activity Constants
     */
    const val TABLE_USER_BUSINESS_ACTIVITY = "user_business_activity"
    private const val COLUMN_UBA_ID = "uba_id"
    const val COLUMN_UBA_BUSINESS_ACTIVITY_ID = "uba_business_activity_id"
    const val COLUMN_UBA_REGISTRATION_ID = "uba_registration_id"
    /**
     * The edition column here is uba_app_edition_id, not the bare app_edition_id used by many
     * other tables.
     */
    const val COLUMN_UBA_APP_EDITION_ID = "uba_app_edition_id"
    /**
     * These three column names are written in upper case. SQLite matches identifiers without
     * regard to ASCII case, so SQL naming uba_industry_id still finds the column, but the schema
     * and the column names returned for SELECT * keep the upper-case spelling.
     */
    const val COLUMN_UBA_INDUSTRY_ID = "UBA_INDUSTRY_ID"
    const val COLUMN_UBA_NAME = "UBA_NAME"
    const val COLUMN_UBA_DESC = "UBA_DESC"

    /**
     * Expands to "CREATE TABLE user_business_activity ( uba_id INTEGER PRIMARY KEY AUTOINCREMENT,
     * uba_business_activity_id INTEGER , ..." with the three upper-case names last.
     */
    const val CREATE_TABLE_USER_BUSINESS_ACTIVITY =
            ("CREATE TABLE " + TABLE_USER_BUSINESS_ACTIVITY + " ( "
                    + COLUMN_UBA_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_UBA_BUSINESS_ACTIVITY_ID + " INTEGER , "
                    + COLUMN_UBA_REGISTRATION_ID + " INTEGER , "
                    + COLUMN_UBA_APP_EDITION_ID + " INTEGER , "
                    + COLUMN_UBA_INDUSTRY_ID + " INTEGER , "
                    + COLUMN_UBA_NAME + " TEXT , "
                    + COLUMN_UBA_DESC + " INTEGER); ")


    /**
     * USER Interests Constants
     */

    const val TABLE_USER_INTEREST_PROD_CATEGORIES = "ui_product_category"
    /**
     * ui_id is INTEGER PRIMARY KEY without AUTOINCREMENT. As with _id in app_editions, an omitted
     * key becomes the current largest plus one, and it can reuse the number of a deleted highest
     * row.
     */
    private const val COLUMN_UI_ID = "ui_id"
    const val COLUMN_UI_PROD_CATEGORY_ID = "ui_prod_category_id"
    const val COLUMN_UI_PROD_CATEGORY_NAME = "ui_prod_category_name"
    const val COLUMN_UI_REGISTRATION_ID = "ui_registration_id"
    const val COLUMN_UI_APP_EDITION_ID = "app_edition_id"

    /**
     * The CREATE puts ui_prod_category_name last, after app_edition_id, although its constant is
     * declared second. Code reading by position sees it as the fifth column: ui_id, category id,
     * registration id, edition id, then the name.
     */
    const val CREATE_TABLE_USER_INTEREST =
            ("CREATE TABLE " + TABLE_USER_INTEREST_PROD_CATEGORIES + " ( "
                    + COLUMN_UI_ID + " INTEGER PRIMARY KEY, "
                    + COLUMN_UI_PROD_CATEGORY_ID + " INTEGER, "
                    + COLUMN_UI_REGISTRATION_ID + " INTEGER, "
                    + COLUMN_UI_APP_EDITION_ID + " INTEGER, "
                    + COLUMN_UI_PROD_CATEGORY_NAME + " TEXT); ")

    /**
     * Sponsor Constants
     */

    const val TABLE_SPONSOR = "sponsor"
    private const val COLUMN_SPONSOR_ID = "sponsor_id"
    const val COLUMN_SPONSOR_WEB_ID = "sponsor_web_id"
    const val COLUMN_SPONSOR_APP_EDITION_ID = "app_edition_id"
    /**
     * Some sponsor columns are unprefixed: name matches a column of app_editions, and email and
     * phone match columns of contact. A join of sponsor with either table must qualify them.
     */
    const val COLUMN_SPONSOR_NAME = "name"
    /**
     * category_order has no default, so sponsors stored without it sort ahead of every numbered
     * category under ORDER BY category_order.
     */
    const val COLUMN_SPONSOR_CATEGORY_ORDER = "category_order"
    const val COLUMN_SPONSOR_CATEGORY_ID = "category_id"
    /**
     * The category id, name and image URL are repeated in each sponsor row, so sponsors in one
     * category each carry their own copy of those values.
     */
    const val COLUMN_SPONSOR_CATEGORY = "category"
    const val COLUMN_SPONSOR_CATEGORY_IMAGE_URL = "category_image_url"
    const val COLUMN_SPONSOR_DESCRIPTION = "description"
    const val COLUMN_SPONSOR_WEB_SITE = "web_site"
    const val COLUMN_SPONSOR_EMAIL = "email"
    const val COLUMN_SPONSOR_PHONE = "phone"
    const val COLUMN_SPONSOR_LOGO_THUMBNAIL = "sponsor_logo_thumbnail"
    const val COLUMN_SPONSOR_IMG_URL = "sponsor_img_url"
    const val COLUMN_SPONSOR_STATUS_ID = "sponsor_status_id"
    const val COLUMN_SPONSOR_CREATED_ON = "sponsor_created_on"


    /**
     * Expands to "CREATE TABLE sponsor ( sponsor_id INTEGER PRIMARY KEY AUTOINCREMENT,
     * sponsor_web_id INTEGER , app_edition_id INTEGER , name TEXT , ...", with the columns in the
     * same order as the constants above.
     */
    const val CREATE_TABLE_SPONSOR = ("CREATE TABLE " + TABLE_SPONSOR + " ( " +
            COLUMN_SPONSOR_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_SPONSOR_WEB_ID + " INTEGER , " +
            COLUMN_SPONSOR_APP_EDITION_ID + " INTEGER , " +
            COLUMN_SPONSOR_NAME + " TEXT , " +
            COLUMN_SPONSOR_CATEGORY_ORDER + " INTEGER, " +
            COLUMN_SPONSOR_CATEGORY_ID + " INTEGER , " +
            COLUMN_SPONSOR_CATEGORY + " TEXT , " +
            COLUMN_SPONSOR_CATEGORY_IMAGE_URL + " TEXT , " +
            COLUMN_SPONSOR_DESCRIPTION + " TEXT , " +
            COLUMN_SPONSOR_WEB_SITE + " TEXT , " +
            COLUMN_SPONSOR_EMAIL + " TEXT , " +
            COLUMN_SPONSOR_PHONE + " TEXT , " +
            COLUMN_SPONSOR_LOGO_THUMBNAIL + " TEXT , " +
            COLUMN_SPONSOR_IMG_URL + " TEXT , " +
            COLUMN_SPONSOR_STATUS_ID + " INTEGER , " +
            COLUMN_SPONSOR_CREATED_ON + " TEXT ); ")

    /**
     * Session Constants
     */

    const val TABLE_SESSION = "sessions"
    private const val COLUMN_SE_ID = "se_id"
    const val COLUMN_SE_SESSION_ID = "se_session_id"
    const val COLUMN_SE_APP_EDITION_ID = "app_edition_id"
    const val COLUMN_SE_SESSION_COURSE_ID = "se_session_course_id"
    const val COLUMN_SE_HEADING = "se_heading"
    const val COLUMN_SE_NAME = "se_name"
    const val COLUMN_SE_DESCRIPTION = "se_description"
    /**
     * Session start and end are TEXT, so filtering or ordering by time relies on the same
     * string-comparison behaviour described for the app edition dates.
     */
    const val COLUMN_SE_START_DT = "se_start_date"
    const val COLUMN_SE_END_DT = "se_end_date"
    /**
     * se_break_session and se_status both default to 0, so an inserted session that sets neither
     * is stored with 0 in both.
     */
    const val COLUMN_SE_BREAK_SESSION = "se_break_session"
    const val COLUMN_SE_STATUS = "se_status"
    const val COLUMN_SE_CREATED_ON = "se_created_on"

    /**
     * Expands to "CREATE TABLE sessions ( se_id INTEGER PRIMARY KEY AUTOINCREMENT, se_session_id
     * INTEGER, app_edition_id INTEGER, se_session_course_id INTEGER, se_heading TEXT, ..."; the
     * missing space before some + signs has no effect on the string.
     */
    const val CREATE_TABLE_SESSION = ("CREATE TABLE " + TABLE_SESSION + " ( " +
            COLUMN_SE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_SE_SESSION_ID + " INTEGER, " +
            COLUMN_SE_APP_EDITION_ID + " INTEGER, " +
            COLUMN_SE_SESSION_COURSE_ID + " INTEGER, " +
            COLUMN_SE_HEADING+ " TEXT, " +
            COLUMN_SE_NAME+ " TEXT, " +
            COLUMN_SE_DESCRIPTION+ " TEXT, " +
            COLUMN_SE_START_DT+ " TEXT, " +
            COLUMN_SE_END_DT+ " TEXT, " +
            COLUMN_SE_BREAK_SESSION+ " INTEGER DEFAULT 0, " +
            COLUMN_SE_STATUS + " INTEGER DEFAULT 0, " +
            COLUMN_SE_CREATED_ON+ " TEXT); ")

    /**
     * Session Track Constants
     */

    const val TABLE_SESSION_TRACKS = "session_tracks"
    private const val COLUMN_TRACK_ID = "track_id"
    const val COLUMN_TRACK_SESSION_TRACK_ID = "session_track_id"
    const val COLUMN_TRACK_APP_EDITION_ID = "app_edition_id"
    const val COLUMN_TRACK_NAME = "track_name"
    const val COLUMN_TRACK_STATUS = "track_status"
    const val COLUMN_TRACK_CREATED_DATE = "track_created_date"

    /**
     * The CREATE lists track_name before app_edition_id, the reverse of the constant order, which
     * matters only to code that reads columns by position.
     */
    const val CREATE_TABLE_SESSION_TRACKS = ("CREATE TABLE " + TABLE_SESSION_TRACKS + " ( " +
            COLUMN_TRACK_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_TRACK_SESSION_TRACK_ID + " INTEGER , " +
            COLUMN_TRACK_NAME + " TEXT , " +
            COLUMN_TRACK_APP_EDITION_ID + " INTEGER , " +
            COLUMN_TRACK_STATUS + " INTEGER DEFAULT 0, " +
            COLUMN_TRACK_CREATED_DATE + " TEXT); ")

    /**
     * Session Location Constants
     */


    const val TABLE_SESSION_LOCATIONS = "session_locations"
    private const val COLUMN_SL_ID = "sl_id"
    const val COLUMN_SL_SESSION_LOCATION_ID = "session_location_id"
    const val COLUMN_SL_NAME = "sl_name"
    const val COLUMN_SL_APP_EDITION_ID = "app_edition_id"
    /**
     * This column is named plain status, the same string as COLUMN_CT_STATUS in contact, so a join
     * of the two tables must qualify it.
     */
    const val COLUMN_SL_STATUS = "status"
    /**
     * sl_fp_id and the REAL-affinity sl_fp_x and sl_fp_y have no defaults. A location inserted
     * without a floor-plan position stores NULL in all three, unlike exhibitor, where ex_map_id
     * falls back to 0.
     */
    const val COLUMN_SL_FP_ID = "sl_fp_id"
    const val COLUMN_SL_FP_X = "sl_fp_x"
    const val COLUMN_SL_FP_Y = "sl_fp_y"


    /**
     * Expands to "CREATE TABLE session_locations ( sl_id INTEGER PRIMARY KEY AUTOINCREMENT,
     * session_location_id INTEGER , sl_name TEXT , ...", ending with the two DOUBLE coordinates.
     */
    const val CREATE_TABLE_SESSION_LOCATIONS = ("CREATE TABLE " +
            TABLE_SESSION_LOCATIONS + " ( " +
            COLUMN_SL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_SL_SESSION_LOCATION_ID + " INTEGER , " +
            COLUMN_SL_NAME + " TEXT , " +
            COLUMN_SL_APP_EDITION_ID + " INTEGER , " +
            COLUMN_SL_STATUS + " INTEGER , " +
            COLUMN_SL_FP_ID + " INTEGER , " +
            COLUMN_SL_FP_X + " DOUBLE , " +
            COLUMN_SL_FP_Y + " DOUBLE); ")

    /**
     * Session Course Constants
     */

    const val TABLE_SESSION_COURSE = "session_course"
    private const val COLUMN_SC_ID = "sc_id"
    const val COLUMN_SC_SESSION_COURSE_ID = "session_course_id"
    const val COLUMN_SC_APP_EDITION_ID = "app_edition_id"
    const val COLUMN_SC_NAME = "sc_name"
    /**
     * sc_price has INTEGER affinity. The text "12" is stored as the integer 12, while 12.5 stays a
     * REAL because converting it would lose the fraction.
     */
    const val COLUMN_SC_PRICE = "sc_price"
    const val COLUMN_SC_DESC = "sc_desc"
    const val COLUMN_SC_START_DT = "sc_start_dt"
    const val COLUMN_SC_END_DT = "sc_end_dt"
    const val COLUMN_SC_STATUS = "sc_status"
    const val COLUMN_SC_CREATED_AT = "sc_created_at"

    /**
     * Expands to "CREATE TABLE session_course ( sc_id INTEGER PRIMARY KEY AUTOINCREMENT,
     * session_course_id INTEGER , ..."; the course dates are TEXT, like the session dates.
     */
    const val CREATE_TABLE_SESSION_COURSE = ("CREATE TABLE " +
            TABLE_SESSION_COURSE + " ( " +
            COLUMN_SC_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_SC_SESSION_COURSE_ID + " INTEGER , " +
            COLUMN_SC_APP_EDITION_ID + " INTEGER , " +
            COLUMN_SC_NAME + " TEXT , " +
            COLUMN_SC_PRICE + " INTEGER , " +
            COLUMN_SC_DESC + " TEXT , " +
            COLUMN_SC_START_DT + " TEXT , " +
            COLUMN_SC_END_DT + " TEXT , " +
            COLUMN_SC_STATUS + " INTEGER , " +
            COLUMN_SC_CREATED_AT + " TEXT); ")

    /**
     * Speaker Constants
     */

    const val TABLE_SPEAKER = "speaker"
    private const val COLUMN_SP_ID = "sp_id"
    const val COLUMN_SP_SPEAKER_ID = "sp_speaker_id"
    /**
     * The edition column here is sp_app_edition_id, prefixed like the other speaker columns.
     */
    const val COLUMN_SP_APP_EDITION_ID = "sp_app_edition_id"
    const val COLUMN_SP_SALUTATION = "sp_salutation"
    /**
     * Salutation and the three name parts are separate columns. In SQLite, joining them with ||
     * gives NULL if any part is NULL, so 'Ann' || ' ' || sp_middle_name || ' ' || 'Lee' is NULL
     * when the middle name was never set.
     */
    const val COLUMN_SP_FIRST_NAME = "sp_first_name"
    const val COLUMN_SP_MIDDLE_NAME = "sp_middle_name"
    const val COLUMN_SP_LAST_NAME = "sp_last_name"
    const val COLUMN_SP_BIO = "sp_bio"
    const val COLUMN_SP_COUNTRY_ID = "sp_country_id"
    const val COLUMN_SP_COUNTRY = "sp_country"
    const val COLUMN_SP_COUNTRY_FLAG_URL = "sp_country_flag_url"
    const val COLUMN_SP_TITLE = "sp_title"
    const val COLUMN_SP_ENTITY = "sp_entity"
    const val COLUMN_SP_EMAIL = "sp_email"
    const val COLUMN_SP_IMG_URL = "sp_img_url"
    const val COLUMN_SP_CREATED_ON = "sp_created_on"
    /**
     * sp_order has no default; speakers stored without it sort first under ORDER BY sp_order.
     */
    const val COLUMN_SP_ORDER = "sp_order"


    /**
     * Expands to "CREATE TABLE speaker ( sp_id INTEGER PRIMARY KEY AUTOINCREMENT, sp_speaker_id
     * INTEGER , sp_app_edition_id INTEGER , ...", ending with "sp_order INTEGER);".
     */
    const val CREATE_TABLE_SPEAKER = ("CREATE TABLE " +
            TABLE_SPEAKER + " ( " +
            COLUMN_SP_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_SP_SPEAKER_ID + " INTEGER , " +
            COLUMN_SP_APP_EDITION_ID + " INTEGER , " +
            COLUMN_SP_SALUTATION + " TEXT , " +
            COLUMN_SP_FIRST_NAME + " TEXT , " +
            COLUMN_SP_MIDDLE_NAME + " TEXT , " +
            COLUMN_SP_LAST_NAME + " TEXT , " +
            COLUMN_SP_BIO + " TEXT , " +
            COLUMN_SP_COUNTRY_ID + " INTEGER , " +
            COLUMN_SP_COUNTRY + " TEXT , " +
            COLUMN_SP_COUNTRY_FLAG_URL + " TEXT , " +
            COLUMN_SP_TITLE + " TEXT , " +
            COLUMN_SP_ENTITY + " TEXT , " +
            COLUMN_SP_EMAIL + " TEXT , " +
            COLUMN_SP_IMG_URL + " TEXT , " +
            COLUMN_SP_CREATED_ON + " TEXT , " +
            COLUMN_SP_ORDER + " INTEGER);")

    /**
     * Session Speaker Constants
     */

    const val TABLE_SESSION_SPEAKER = "session_speaker"
    private const val COLUMN_SE_SP_ID = "se_sp_id"
    const val COLUMN_SE_SP_SESSION_SPEAKER_ID = "session_speaker_id"
    const val COLUMN_SE_SP_APP_EDITION_ID = "app_edition_id"
    const val COLUMN_SE_SP_SPEAKER_ID = "sp_se_speaker_id"
    const val COLUMN_SE_SP_SESSION_ID = "sp_se_session_id"
    const val COLUMN_SE_SP_SPEAKER_ROLE_ID = "sp_se_speaker_role_id"
    /**
     * The role is stored both as an id and as its text, so a reader can show the role without a
     * lookup in another table.
     */
    const val COLUMN_SE_SP_SPEAKER_ROLE = "sp_se_speaker_role"

    /**
     * In the CREATE, app_edition_id comes before session_speaker_id, and sp_se_session_id before
     * sp_se_speaker_id, each the reverse of the constant order above, which affects only code that
     * reads columns by position.
     */
    const val CREATE_TABLE_SPEAKER_SESSION = ("CREATE TABLE " +
            TABLE_SESSION_SPEAKER +
            " ( " + COLUMN_SE_SP_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_SE_SP_APP_EDITION_ID + " INTEGER , " +
            COLUMN_SE_SP_SESSION_SPEAKER_ID + " INTEGER , " +
            COLUMN_SE_SP_SESSION_ID + " INTEGER , " +
            COLUMN_SE_SP_SPEAKER_ID + " INTEGER , " +
            COLUMN_SE_SP_SPEAKER_ROLE_ID + " INTEGER , " +
            COLUMN_SE_SP_SPEAKER_ROLE + " TEXT ); ")

    /**
     * Lecture Constants
     */


    const val TABLE_LECTURE = "lecture"
    private const val COLUMN_LT_ID = "lt_id"
    const val COLUMN_LT_LECTURE_ID = "lt_lecture_id"
    const val COLUMN_LT_SESSION_ID = "lt_session_id"
    const val COLUMN_LT_APP_EDITION_ID = "app_edition_id"
    const val COLUMN_LT_NAME = "lt_name"
    const val COLUMN_LT_HEADING = "lt_heading"
    const val COLUMN_LT_DESCRIPTION = "lt_description"
    const val COLUMN_LT_START_DT = "lt_start_date"
    const val COLUMN_LT_END_DT = "lt_end_date"
    /**
     * lt_se_track_id and lt_se_location_id default to 0, so a lecture inserted without a track or
     * location stores 0 in that column, not NULL.
     */
    const val COLUMN_LT_SESSION_TRACK_ID = "lt_se_track_id"
    const val COLUMN_LT_SESSION_LOCATION_ID = "lt_se_location_id"
    /**
     * lt_add_to_agenda and lt_public default to 0, as does lt_status, so a lecture inserted
     * without these flags has 0 in all three.
     */
    const val COLUMN_LT_ADD_TO_AGENDA = "lt_add_to_agenda"
    const val COLUMN_LT_PUBLIC = "lt_public"
    const val COLUMN_LT_CREATED_ON = "lt_created_on"
    const val COLUMN_LT_STATUS = "lt_status"

    /**
     * The CREATE lists lt_se_location_id before lt_se_track_id, the reverse of the constant order.
     * Expansion starts "CREATE TABLE lecture ( lt_id INTEGER PRIMARY KEY AUTOINCREMENT,
     * lt_lecture_id INTEGER , lt_session_id INTEGER , ...".
     */
    const val CREATE_TABLE_LECTURE = ("CREATE TABLE " + TABLE_LECTURE + " ( " +
            COLUMN_LT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_LT_LECTURE_ID + " INTEGER , " +
            COLUMN_LT_SESSION_ID + " INTEGER , " +
            COLUMN_LT_APP_EDITION_ID + " INTEGER , " +
            COLUMN_LT_NAME + " TEXT , " +
            COLUMN_LT_HEADING + " TEXT , " +
            COLUMN_LT_DESCRIPTION + " TEXT , " +
            COLUMN_LT_START_DT + " TEXT , " +
            COLUMN_LT_END_DT + " TEXT , " +
            COLUMN_LT_SESSION_LOCATION_ID + " INTEGER DEFAULT 0, " +
            COLUMN_LT_SESSION_TRACK_ID + " INTEGER DEFAULT 0, " +
            COLUMN_LT_ADD_TO_AGENDA + " INTEGER DEFAULT 0, " +
            COLUMN_LT_PUBLIC + " INTEGER DEFAULT 0, " +
            COLUMN_LT_CREATED_ON + " TEXT, " +
            COLUMN_LT_STATUS + " INTEGER DEFAULT 0); ")

    /**
     * Lecture Speaker Constants
     */

    const val TABLE_LECTURE_SPEAKER = "lecture_speaker"
    private const val COLUMN_LT_SP_ID = "lt_sp_id"
    const val COLUMN_LT_SP_LECTURE_SPEAKER_ID = "lt_sp_lecture_speaker_id"
    const val COLUMN_LT_SP_APP_EDITION_ID = "app_edition_id"
    const val COLUMN_LT_SP_LECTURE_ID = "lt_sp_lecture_id"
    const val COLUMN_LT_SP_SPEAKER_ID = "lt_sp_speaker_id"
    const val COLUMN_LT_SP_SPEAKER_ROLE_ID = "lt_sp_speaker_role_id"
    const val COLUMN_LT_SP_SPEAKER_ROLE = "lt_sp_speaker_role"

    /**
     * Mirrors session_speaker with a lecture id in place of the session id: "CREATE TABLE
     * lecture_speaker ( lt_sp_id INTEGER PRIMARY KEY AUTOINCREMENT, lt_sp_lecture_speaker_id
     * INTEGER , app_edition_id INTEGER , ...".
     */
    const val CREATE_TABLE_LECTURE_SPEAKER = ("CREATE TABLE " + TABLE_LECTURE_SPEAKER
            + " ( " + COLUMN_LT_SP_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_LT_SP_LECTURE_SPEAKER_ID + " INTEGER , " +
            COLUMN_LT_SP_APP_EDITION_ID + " INTEGER , " +
            COLUMN_LT_SP_LECTURE_ID + " INTEGER , " +
            COLUMN_LT_SP_SPEAKER_ID + " INTEGER , " +
            COLUMN_LT_SP_SPEAKER_ROLE_ID + " INTEGER , " +
            COLUMN_LT_SP_SPEAKER_ROLE + " TEXT ); ")

    /**
     * Inbox Constants
     */


    const val TABLE_INBOX = "inbox"
    private const val COLUMN_IB_ID = "ib_id"
    const val COLUMN_IB_INBOX_ID = "ib_inbox_id"
    const val COLUMN_IB_APP_EDITION_ID = "ib_app_edition_id"
    const val COLUMN_IB_TYPE = "ib_type"
    const val COLUMN_IB_TITLE = "ib_title"
    const val COLUMN_IB_MESSAGE = "ib_message"
    /**
     * ib_is_read has no default, so rows inserted without it hold NULL. Example: three rows
     * inserted without it, then one set to 1; a count WHERE ib_is_read = 0 returns 0, not 2,
     * because NULL never equals 0.
     */
    const val COLUMN_IB_IS_READ = "ib_is_read"
    const val COLUMN_IB_CREATED_ON = "ib_created_on"
    const val COLUMN_IB_CREATED_BY = "ib_created_by"
    const val COLUMN_IB_UPDATED_ON = "ib_updated_on"

    /**
     * Expands to "CREATE TABLE inbox ( ib_id INTEGER PRIMARY KEY AUTOINCREMENT, ib_inbox_id
     * INTEGER, ib_app_edition_id INTEGER, ..." and ends ")" with no semicolon.
     */
    const val CREATE_TABLE_INBOX = ("CREATE TABLE " + TABLE_INBOX + " ( " +
            COLUMN_IB_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_IB_INBOX_ID + " INTEGER, " +
            COLUMN_IB_APP_EDITION_ID + " INTEGER, " +
            COLUMN_IB_TYPE + " INTEGER, " +
            COLUMN_IB_TITLE + " TEXT, " +
            COLUMN_IB_MESSAGE + " TEXT, " +
            COLUMN_IB_IS_READ + " INTEGER, " +
            COLUMN_IB_CREATED_ON + " TEXT, " +
            COLUMN_IB_CREATED_BY + " TEXT, " +
            COLUMN_IB_UPDATED_ON + " TEXT )")

    /**
     * My Agenda Constants
     */

    const val TABLE_MY_AGENDA = "my_agenda"
    private const val COLUMN_MY_AGENDA_ID = "my_agenda_id"
    const val COLUMN_MA_MY_AGENDA_ID = "ma_my_agenda_id"
    /**
     * ma_lecture_id holds a lecture id value without a foreign key, so an agenda row is accepted
     * whether or not a matching lecture row exists.
     */
    const val COLUMN_MA_LECTURE_ID = "ma_lecture_id"
    const val COLUMN_MA_APP_EDITION_ID = "app_edition_id"
    /**
     * ma_can_be_removed and ma_status default to 0, so an agenda entry inserted without them
     * stores 0 in both.
     */
    const val COLUMN_MA_CAN_BE_REMOVED = "ma_can_be_removed"
    const val COLUMN_MA_STATUS = "ma_status"
    const val COLUMN_MA_CREATED_AT = "ma_created_at"
    const val COLUMN_MA_UPDATED_AT = "ma_updated_at"

    /**
     * Expands to "CREATE TABLE my_agenda ( my_agenda_id INTEGER PRIMARY KEY AUTOINCREMENT,
     * ma_my_agenda_id INTEGER, ma_lecture_id INTEGER, ..." and ends ") " without a semicolon.
     */
    const val CREATE_TABLE_MY_AGENDA = ("CREATE TABLE " + TABLE_MY_AGENDA + " ( " +
            COLUMN_MY_AGENDA_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_MA_MY_AGENDA_ID + " INTEGER, " +
            COLUMN_MA_LECTURE_ID + " INTEGER, " +
            COLUMN_MA_APP_EDITION_ID + " INTEGER, " +
            COLUMN_MA_CAN_BE_REMOVED + " INTEGER DEFAULT 0, " +
            COLUMN_MA_STATUS + " INTEGER DEFAULT 0, " +
            COLUMN_MA_CREATED_AT + " TEXT, " +
            COLUMN_MA_UPDATED_AT + " TEXT) ")

    /**
     * Messages Constants
     */

    const val TABLE_MESSAGES = "messages"
    /**
     * In messages the key constant is public, so code outside this object can select or filter on
     * msg_id by constant, which the tables with a private key constant do not allow.
     */
    const val COLUMN_MSG_ID = "msg_id"
    const val COLUMN_MSG_MESSAGE_ID = "msg_message_id"
    const val COLUMN_MSG_APP_EDITION_ID = "msg_app_edition_id"
    const val COLUMN_MSG_EXHIBITOR_ID = "msg_exhibitor_id"
    /**
     * Each message records both an exhibitor-side registration id and a visitor registration id,
     * along with the exhibitor id, so one row identifies both parties.
     */
    const val COLUMN_MSG_EX_REG_ID = "msg_ex_reg_id"
    const val COLUMN_MSG_VISITOR_REG_ID = "msg_visitor_reg_id"
    const val COLUMN_MSG_FROM = "msg_from"
    const val COLUMN_MSG_MESSAGE = "msg_message"
    const val COLUMN_MSG_CREATED_AT = "msg_created_at"
    const val COLUMN_MSG_UPDATED_AT = "msg_updated_at"
    /**
     * The visitor's name, entity and job title are copied into each message row, so these values
     * stay as they were when the row was written, whatever changes later in the visitor table.
     */
    const val COLUMN_MSG_V_FIRST_NAME = "msg_v_first_name"
    const val COLUMN_MSG_V_MIDDLE_NAME = "msg_v_middle_name"
    const val COLUMN_MSG_V_LAST_NAME = "msg_v_last_name"
    const val COLUMN_MSG_V_ENTITY_NAME = "msg_v_entity_name"
    const val COLUMN_MSG_V_JOB_TITLE_ID = "msg_v_job_title_id"
    const val COLUMN_MSG_V_JOB_TITLE = "msg_v_job_title"
    const val COLUMN_MSG_V_OTHER_TITLE = "msg_v_other_title"
    /**
     * The exhibitor contact's name parts and email are also stored per message, in the same copied
     * form as the visitor fields.
     */
    const val COLUMN_MSG_EX_FIRST_NAME = "msg_ex_first_name"
    const val COLUMN_MSG_EX_MIDDLE_NAME = "msg_ex_middle_name"
    const val COLUMN_MSG_EX_LAST_NAME = "msg_ex_last_name"
    const val COLUMN_MSG_EX_EMAIL = "msg_ex_email"
    /**
     * COLUMN_MSG_IS_UNREAD names the column msg_is_read, which defaults to 0. Reads and writes of
     * this flag must go through this constant to reach that column.
     */
    const val COLUMN_MSG_IS_UNREAD = "msg_is_read"
    const val COLUMN_MSG_STATUS = "msg_status"

    /**
     * Builds the 23-column messages table, starting "CREATE TABLE messages ( msg_id INTEGER
     * PRIMARY KEY AUTOINCREMENT, msg_message_id INTEGER, ..."; only msg_v_job_title_id,
     * msg_is_read and msg_status have defaults, all 0.
     */
    const val CREATE_TABLE_MESSAGES = ("CREATE TABLE " + TABLE_MESSAGES + " ( " +
            COLUMN_MSG_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_MSG_MESSAGE_ID + " INTEGER, " +
            COLUMN_MSG_APP_EDITION_ID + " INTEGER, " +
            COLUMN_MSG_EXHIBITOR_ID + " INTEGER, " +
            COLUMN_MSG_EX_REG_ID + " INTEGER, " +
            COLUMN_MSG_VISITOR_REG_ID + " INTEGER, " +
            COLUMN_MSG_FROM + " INTEGER, " +
            COLUMN_MSG_MESSAGE + " INTEGER, " +
            COLUMN_MSG_CREATED_AT + " TEXT, " +
            COLUMN_MSG_UPDATED_AT + " TEXT, " +
            COLUMN_MSG_V_FIRST_NAME + " TEXT, " +
            COLUMN_MSG_V_MIDDLE_NAME + " TEXT, " +
            COLUMN_MSG_V_LAST_NAME + " TEXT, " +
            COLUMN_MSG_V_ENTITY_NAME + " TEXT, " +
            COLUMN_MSG_V_JOB_TITLE_ID + " INTEGER DEFAULT 0, " +
            COLUMN_MSG_V_JOB_TITLE + " TEXT, " +
            COLUMN_MSG_V_OTHER_TITLE + " TEXT, " +
            COLUMN_MSG_EX_FIRST_NAME + " TEXT, " +
            COLUMN_MSG_EX_MIDDLE_NAME + " TEXT, " +
            COLUMN_MSG_EX_LAST_NAME + " TEXT, " +
            COLUMN_MSG_EX_EMAIL + " TEXT, " +
            COLUMN_MSG_IS_UNREAD + " INTEGER DEFAULT 0, " +
            COLUMN_MSG_STATUS + " INTEGER DEFAULT 0) ")

    /**
     * Exhibitor Lead Constants
     */

    const val TABLE_EXHIBITOR_LEAD = "exhibitor_lead"
    private const val COLUMN_EXL_ID = "exl_id"
    const val COLUMN_EXL_EX_LEAD_ID = "exl_ex_lead_id"
    const val COLUMN_EXL_EXHIBITOR_ID = "exl_exhibitor_id"
    const val COLUMN_EXL_APP_EDITION_ID = "app_edition_id"
    const val COLUMN_EXL_REGISTRATION_ID = "exl_registration_id"
    const val COLUMN_EXL_NAME = "exl_name"
    const val COLUMN_EXL_EMAIL = "exl_email"
    const val COLUMN_EXL_MOB_NO = "exl_mob_no"
    const val COLUMN_EXL_COMPANY = "exl_company"
    const val COLUMN_EXL_NOTES = "exl_notes"
    /**
     * exl_status and exl_lead_status are TEXT, so a number written to them is stored as text: 1
     * becomes '1'.
     */
    const val COLUMN_EXL_STATUS = "exl_status"
    const val COLUMN_EXL_LEAD_STATUS = "exl_lead_status"
    const val COLUMN_EXL_CREATED_ON = "exl_created_on"
    /**
     * The creator and updater columns are TEXT, unlike contact, where created_by_id and
     * updated_by_id are INTEGER.
     */
    const val COLUMN_EXL_CREATED_BY = "exl_created_by"
    const val COLUMN_EXL_UPDATED_BY = "exl_updated_by"
    const val COLUMN_EXL_UPDATED_ON = "exl_updated_on"

    /**
     * Expands to "CREATE TABLE exhibitor_lead ( exl_id INTEGER PRIMARY KEY AUTOINCREMENT,
     * exl_ex_lead_id INTEGER, exl_exhibitor_id INTEGER, app_edition_id INTEGER, ...", with every
     * column after exl_registration_id declared TEXT.
     */
    const val CREATE_TABLE_EXHIBITOR_LEAD = ("CREATE TABLE " + TABLE_EXHIBITOR_LEAD + " ( " +
            COLUMN_EXL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_EXL_EX_LEAD_ID + " INTEGER, " +
            COLUMN_EXL_EXHIBITOR_ID + " INTEGER, " +
            COLUMN_EXL_APP_EDITION_ID + " INTEGER, " +
            COLUMN_EXL_REGISTRATION_ID + " INTEGER, " +
            COLUMN_EXL_NAME + " TEXT , " +
            COLUMN_EXL_EMAIL + " TEXT, " +
            COLUMN_EXL_MOB_NO + " TEXT , " +
            COLUMN_EXL_COMPANY + " TEXT, " +
            COLUMN_EXL_NOTES + " TEXT, " +
            COLUMN_EXL_STATUS + " TEXT, " +
            COLUMN_EXL_LEAD_STATUS + " TEXT, " +
            COLUMN_EXL_CREATED_ON + " TEXT, " +
            COLUMN_EXL_CREATED_BY + " TEXT, " +
            COLUMN_EXL_UPDATED_BY + " TEXT, " +
            COLUMN_EXL_UPDATED_ON + " TEXT )")


    /**
     * EXL Product Interest Constants
     */

    const val TABLE_EXL_PROD_INTEREST = "exl_prod_interest"
    private const val COLUMN_EXL_PINT_ID = "exl_pi_id"
    /**
     * Each row pairs a lead id with a product id. No UNIQUE constraint covers the pair, so the
     * same lead and product can be stored more than once.
     */
    const val COLUMN_EXL_PINT_EXL_ID = "exl_pi_exl_id"
    const val COLUMN_EXL_PINT_PROD_ID = "exl_pi_prod_id"
    const val COLUMN_EXL_PINT_APP_EDITION_ID = "exl_pi_app_edition_id"

    /**
     * Expands to "CREATE TABLE exl_prod_interest ( exl_pi_id INTEGER PRIMARY KEY AUTOINCREMENT,
     * exl_pi_exl_id INTEGER, exl_pi_prod_id INTEGER, exl_pi_app_edition_id INTEGER) ".
     */
    const val CREATE_TABLE_EXL_PROD_INTEREST = ("CREATE TABLE " +
            TABLE_EXL_PROD_INTEREST +
            " ( " + COLUMN_EXL_PINT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_EXL_PINT_EXL_ID + " INTEGER, " +
            COLUMN_EXL_PINT_PROD_ID + " INTEGER, " +
            COLUMN_EXL_PINT_APP_EDITION_ID + " INTEGER) ")

    /**
     * Visitor Constants
     */

    const val TABLE_VISITOR = "visitor"
    private const val COLUMN_VISITOR_ID = "visitor_id"
    const val COLUMN_VISITOR_REG_ID = "v_reg_id"
    const val COLUMN_VISITOR_APP_EDITION_ID = "v_app_edition_id"
    const val COLUMN_VISITOR_FIRST_NAME = "v_first_name"
    const val COLUMN_VISITOR_MIDDLE_NAME = "v_middle_name"
    const val COLUMN_VISITOR_LAST_NAME = "v_last_name"
    const val COLUMN_VISITOR_ENTITY_ID = "v_entity_id"
    const val COLUMN_VISITOR_ENTITY_NAME = "v_entity_name"
    /**
     * The job title id, job title name and free-text other title form the same set of three as
     * msg_v_job_title_id, msg_v_job_title and msg_v_other_title in messages.
     */
    const val COLUMN_VISITOR_JOB_TITLE_ID = "v_job_title_id"
    const val COLUMN_VISITOR_JOB_TITLE = "v_job_title"
    const val COLUMN_VISITOR_OTHER_TITLE = "v_other_title"

    /**
     * Expands to "CREATE TABLE visitor ( visitor_id INTEGER PRIMARY KEY AUTOINCREMENT, v_reg_id
     * INTEGER, v_app_edition_id INTEGER, v_first_name TEXT, ..."; no column has a default.
     */
    const val CREATE_TABLE_VISITOR = ("CREATE TABLE " + TABLE_VISITOR + " ( " +
            COLUMN_VISITOR_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_VISITOR_REG_ID + " INTEGER, " +
            COLUMN_VISITOR_APP_EDITION_ID + " INTEGER, " +
            COLUMN_VISITOR_FIRST_NAME + " TEXT, " +
            COLUMN_VISITOR_MIDDLE_NAME + " TEXT, " +
            COLUMN_VISITOR_LAST_NAME + " TEXT, " +
            COLUMN_VISITOR_ENTITY_ID + " INTEGER, " +
            COLUMN_VISITOR_ENTITY_NAME + " TEXT, " +
            COLUMN_VISITOR_JOB_TITLE_ID + " INTEGER, " +
            COLUMN_VISITOR_JOB_TITLE + " TEXT, " +
            COLUMN_VISITOR_OTHER_TITLE + " TEXT); ")

    /**
     * Visitor Favorite Exhibitors Constants
     */

    const val TABLE_VISITOR_FAV_EXHIBITOR = "visitor_fav_exhibitor"
    private const val COLUMN_V_FAV_EX_ID = "v_fav_ex_id"
    const val COLUMN_V_FAV_EX_WEB_ID = "v_fav_ex_web_id"
    /**
     * Each favourite row carries the visitor registration id, so favourites of different visitors
     * can share one table and are told apart by filtering on v_fav_ex_reg_id.
     */
    const val COLUMN_V_FAV_EX_REG_ID = "v_fav_ex_reg_id"
    const val COLUMN_V_FAV_EX_APP_EDITION_ID = "v_fav_ex_app_edition_id"
    const val COLUMN_V_FAV_EX_EXHIBITOR_ID = "v_fav_ex_exhibitor_id"
    const val COLUMN_V_FAV_EX_CREATED_AT = "v_fav_ex_created_at"
    const val COLUMN_V_FAV_EX_UPDATED_AT = "v_fav_ex_updated_at"

    /**
     * Expands to "CREATE TABLE visitor_fav_exhibitor ( v_fav_ex_id INTEGER PRIMARY KEY
     * AUTOINCREMENT, v_fav_ex_web_id INTEGER, v_fav_ex_reg_id INTEGER, ...".
     */
    const val CREATE_TABLE_VISITOR_FAV_EXHIBITOR = ("CREATE TABLE " +
            TABLE_VISITOR_FAV_EXHIBITOR + " ( " +
            COLUMN_V_FAV_EX_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_V_FAV_EX_WEB_ID + " INTEGER, " +
            COLUMN_V_FAV_EX_REG_ID + " INTEGER, " +
            COLUMN_V_FAV_EX_APP_EDITION_ID + " INTEGER, " +
            COLUMN_V_FAV_EX_EXHIBITOR_ID + " INTEGER, " +
            COLUMN_V_FAV_EX_CREATED_AT + " TEXT, " +
            COLUMN_V_FAV_EX_UPDATED_AT + " TEXT); ")

    /**
     * Visitor Favorite Products Constants
     */

    const val TABLE_VISITOR_FAV_PRODUCT = "visitor_fav_product"
    private const val COLUMN_V_FAV_PROD_ID = "v_fav_prod_id"
    const val COLUMN_V_FAV_PROD_WEB_ID = "v_fav_prod_web_id"
    const val COLUMN_V_FAV_PROD_REG_ID = "v_fav_prod_reg_id"
    const val COLUMN_V_FAV_PROD_APP_EDITION_ID = "v_fav_prod_app_edition_id"
    const val COLUMN_V_FAV_PROD_CREATED_AT = "v_fav_prod_created_at"
    const val COLUMN_V_FAV_PROD_UPDATED_AT = "v_fav_prod_updated_at"


    /**
     * Expands to "CREATE TABLE visitor_fav_product ( v_fav_prod_id INTEGER PRIMARY KEY
     * AUTOINCREMENT, v_fav_prod_web_id INTEGER, v_fav_prod_reg_id INTEGER,
     * v_fav_prod_app_edition_id INTEGER, ..." followed by the two TEXT timestamps.
     */
    const val CREATE_TABLE_VISITOR_FAV_PRODUCT = ("CREATE TABLE " +
            TABLE_VISITOR_FAV_PRODUCT +
            " ( " + COLUMN_V_FAV_PROD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_V_FAV_PROD_WEB_ID + " INTEGER, " +
            COLUMN_V_FAV_PROD_REG_ID + " INTEGER, " +
            COLUMN_V_FAV_PROD_APP_EDITION_ID + " INTEGER, " +
            COLUMN_V_FAV_PROD_CREATED_AT + " TEXT, " +
            COLUMN_V_FAV_PROD_UPDATED_AT + " TEXT); ")


    /**
     * Contact Constants
     */

    const val TABLE_CONTACT = "contact"
    private const val COLUMN_CT_ID = "ct_id"
    const val COLUMN_CT_REGISTRATION_ID = "ct_registration_id"
    const val COLUMN_CT_APP_EDITION_ID = "app_edition_id"
    /**
     * Lookup values here are stored as pairs, an INTEGER id next to a TEXT name (salutation,
     * industry, job function, job title, nationality, country, state, city, age group, entity type
     * and entity industry), so the name can be shown without another table.
     */
    const val COLUMN_CT_SALUTATION_ID = "salutation_id"
    const val COLUMN_CT_SALUTATION_NAME = "salutation_name"
    const val COLUMN_CT_FIRST_NAME = "first_name"
    const val COLUMN_CT_MIDDLE_NAME = "middle_name"
    const val COLUMN_CT_LAST_NAME = "last_name"
    const val COLUMN_CT_GENDER = "gender"
    const val COLUMN_CT_MOBILE = "mobile"
    const val COLUMN_CT_PHONE = "phone"
    const val COLUMN_CT_EMAIL = "email"
    const val COLUMN_CT_INDUSTRY_ID = "industry_id"
    const val COLUMN_CT_INDUSTRY_NAME = "industry_name"
    const val COLUMN_CT_JOB_FUNCTION_ID = "job_function_id"
    const val COLUMN_CT_JOB_FUNCTION_NAME = "job_function_name"
    const val COLUMN_CT_JOB_TITLE_ID = "job_title_id"
    const val COLUMN_CT_JOB_TITLE_NAME = "job_title_name"
    const val COLUMN_CT_OTHER_TITLE = "other_title"
    const val COLUMN_CT_NATIONALITY_ID = "nationality_id"
    const val COLUMN_CT_NATIONALITY_NAME = "nationality_name"
    const val COLUMN_CT_ADDRESS = "address"
    const val COLUMN_CT_P_O_BOX = "p_o_box"
    const val COLUMN_CT_COUNTRY_ID = "country_id"
    const val COLUMN_CT_COUNTRY_NAME = "country_name"
    const val COLUMN_CT_STATE_ID = "state_id"
    const val COLUMN_CT_STATE_NAME = "state_name"
    const val COLUMN_CT_CITY_ID = "city_id"
    const val COLUMN_CT_CITY_NAME = "city_name"
    const val COLUMN_CT_ZIP_CODE = "zip_code"
    const val COLUMN_CT_AGE_GROUP_ID = "age_group_id"
    const val COLUMN_CT_AGE_GROUP_NAME = "age_group_name"
    const val COLUMN_CT_ENTITY_NAME = "entity_name"
    const val COLUMN_CT_ENTITY_EMAIL = "entity_email"
    const val COLUMN_CT_ENTITY_PHONE = "entity_phone"
    const val COLUMN_CT_ENTITY_FAX = "entity_fax"
    const val COLUMN_CT_ENTITY_TYPE_ID = "entity_type_id"
    const val COLUMN_CT_ENTITY_TYPE = "entity_type"
    const val COLUMN_CT_ENTITY_INDUSTRY_ID = "entity_industry_id"
    const val COLUMN_CT_ENTITY_INDUSTRY = "entity_industry"
    /**
     * Unlike the other contact columns, this one has a private constant, so only
     * CREATE_TABLE_CONTACT names it and code outside this object cannot reach it through a
     * constant.
     */
    private const val COLUMN_CT_RELATED_CONTACT_ID = "related_contact_id"
    const val COLUMN_CT_IMG_PATH = "img_path"
    /**
     * status, created_at and updated_at are unprefixed names; status also appears in
     * session_locations, so a join of the two tables must qualify it.
     */
    const val COLUMN_CT_STATUS = "status"
    const val COLUMN_CT_REMARKS = "remarks"
    const val COLUMN_CT_REQUEST_STATUS_ID = "request_status_id"
    const val COLUMN_CT_CREATED_BY_ID = "created_by_id"
    const val COLUMN_CT_UPDATED_BY_ID = "updated_by_id"
    const val COLUMN_CT_CREATED_AT = "created_at"
    const val COLUMN_CT_UPDATED_AT = "updated_at"

    /**
     * Builds the 49-column contact table, starting "CREATE TABLE contact ( ct_id INTEGER PRIMARY
     * KEY AUTOINCREMENT, ct_registration_id INTEGER , app_edition_id INTEGER , salutation_id
     * INTEGER , ...". No column has a default, so every omitted field is NULL.
     */
    const val CREATE_TABLE_CONTACT = ("CREATE TABLE " +
            TABLE_CONTACT +
            " ( " + COLUMN_CT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_CT_REGISTRATION_ID + " INTEGER , " +
            COLUMN_CT_APP_EDITION_ID + " INTEGER , " +
            COLUMN_CT_SALUTATION_ID + " INTEGER , " +
            COLUMN_CT_SALUTATION_NAME + " TEXT , " +
            COLUMN_CT_FIRST_NAME + " TEXT , " +
            COLUMN_CT_MIDDLE_NAME + " TEXT , " +
            COLUMN_CT_LAST_NAME + " TEXT , " +
            COLUMN_CT_GENDER + " TEXT , " +
            COLUMN_CT_MOBILE + " TEXT , " +
            COLUMN_CT_PHONE + " TEXT , " +
            COLUMN_CT_EMAIL + " TEXT , " +
            COLUMN_CT_INDUSTRY_ID + " INTEGER, " +
            COLUMN_CT_INDUSTRY_NAME + " TEXT, " +
            COLUMN_CT_JOB_FUNCTION_ID + " INTEGER, " +
            COLUMN_CT_JOB_FUNCTION_NAME + " TEXT, " +
            COLUMN_CT_JOB_TITLE_ID + " INTEGER, " +
            COLUMN_CT_JOB_TITLE_NAME + " TEXT, " +
            COLUMN_CT_OTHER_TITLE + " TEXT, " +
            COLUMN_CT_NATIONALITY_ID + " INTEGER, " +
            COLUMN_CT_NATIONALITY_NAME + " TEXT, " +
            COLUMN_CT_ADDRESS + " TEXT, " +
            COLUMN_CT_P_O_BOX + " TEXT, " +
            COLUMN_CT_COUNTRY_ID + " INTEGER, " +
            COLUMN_CT_COUNTRY_NAME + " TEXT, " +
            COLUMN_CT_STATE_ID + " INTEGER, " +
            COLUMN_CT_STATE_NAME + " TEXT, " +
            COLUMN_CT_CITY_ID + " INTEGER, " +
            COLUMN_CT_CITY_NAME + " TEXT, " +
            COLUMN_CT_ZIP_CODE + " TEXT, " +
            COLUMN_CT_AGE_GROUP_ID + " INTEGER, " +
            COLUMN_CT_AGE_GROUP_NAME + " TEXT, " +
            COLUMN_CT_ENTITY_NAME + " TEXT, " +
            COLUMN_CT_ENTITY_EMAIL + " TEXT, " +
            COLUMN_CT_ENTITY_PHONE + " TEXT, " +
            COLUMN_CT_ENTITY_FAX + " TEXT, " +
            COLUMN_CT_ENTITY_TYPE_ID + " INTEGER, " +
            COLUMN_CT_ENTITY_TYPE + " TEXT, " +
            COLUMN_CT_ENTITY_INDUSTRY_ID + " INTEGER, " +
            COLUMN_CT_ENTITY_INDUSTRY + " TEXT, " +
            COLUMN_CT_RELATED_CONTACT_ID + " INTEGER, " +
            COLUMN_CT_IMG_PATH + " TEXT, " +
            COLUMN_CT_STATUS + " INTEGER, " +
            COLUMN_CT_REMARKS + " TEXT, " +
            COLUMN_CT_REQUEST_STATUS_ID + " INTEGER, " +
            COLUMN_CT_CREATED_BY_ID + " INTEGER, " +
            COLUMN_CT_UPDATED_BY_ID + " INTEGER, " +
            COLUMN_CT_CREATED_AT + " TEXT, " +
            COLUMN_CT_UPDATED_AT + " TEXT); ")


    /**
     * User Constants
     */

    const val TABLE_USER = "user"
    private const val COLUMN_USER_ID = "user_id"
    const val COLUMN_USER_REGISTRATION_ID = "user_registration_id"
    const val COLUMN_USER_APP_EDITION_ID = "user_app_edition_id"
    const val COLUMN_USER_EVENT_ID = "user_event_id"
    const val COLUMN_USER_EDITION_ID = "user_edition_id"
    const val COLUMN_USER_REG_CATEGORY_ID = "user_reg_category_id"
    /**
     * user_exhibitor_id defaults to 0, so a user row inserted without an exhibitor stores 0; a
     * check for users without an exhibitor has to compare with 0, not NULL.
     */
    const val COLUMN_USER_EXHIBITOR_ID = "user_exhibitor_id"
    const val COLUMN_USER_EXHIBITOR_NAME = "user_exhibitor_name"
    const val COLUMN_USER_EXHIBITOR_LOGO = "user_exhibitor_logo"
    const val COLUMN_USER_EXHIBITOR_CATALOG_NAME = "user_exhibitor_catalog_name"
    /**
     * This column is exhibitor_app_access, without the user_ prefix of its neighbours, and
     * defaults to 0.
     */
    const val COLUMN_USER_EXHIBITOR_APP_ACCESS = "exhibitor_app_access"

    /**
     * Expands to "CREATE TABLE user ( user_id INTEGER PRIMARY KEY AUTOINCREMENT,
     * user_registration_id INTEGER , user_app_edition_id INTEGER , ...", ending with the two
     * defaulted exhibitor columns.
     */
    const val CREATE_TABLE_USER = ("CREATE TABLE " +
            TABLE_USER +
            " ( " + COLUMN_USER_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_USER_REGISTRATION_ID + " INTEGER , " +
            COLUMN_USER_APP_EDITION_ID + " INTEGER , " +
            COLUMN_USER_EVENT_ID + " INTEGER , " +
            COLUMN_USER_EDITION_ID + " INTEGER, " +
            COLUMN_USER_REG_CATEGORY_ID + " INTEGER, " +
            COLUMN_USER_EXHIBITOR_ID + " INTEGER DEFAULT 0, " +
            COLUMN_USER_EXHIBITOR_NAME + " TEXT, " +
            COLUMN_USER_EXHIBITOR_LOGO + " TEXT, " +
            COLUMN_USER_EXHIBITOR_CATALOG_NAME + " TEXT, " +
            COLUMN_USER_EXHIBITOR_APP_ACCESS + " INTEGER DEFAULT 0); ")


    /**
     * Voting Subject Registration Category Constants
     */

    const val TABLE_SUBJECT_REG_CAT_ID = "voting_reg_cat_id"
    /**
     * The key constant is public here and in the voting tables that follow, so callers can select
     * or match rows by this key directly.
     */
    const val COLUMN_SRC_ID = "src_id"
    const val COLUMN_SRC_APP_EDITION_ID = "src_app_edition_id"
    const val COLUMN_SRC_SUBJECT_ID = "src_subject_id"
    /**
     * Each row links one subject id to one registration category id, so a subject open to three
     * categories takes three rows.
     */
    const val COLUMN_SRC_REG_CAT_ID = "src_reg_cat_id"

    /**
     * Built without surrounding parentheses and with no trailing semicolon; it still concatenates
     * to one constant, "CREATE TABLE voting_reg_cat_id ( src_id INTEGER PRIMARY KEY AUTOINCREMENT,
     * src_app_edition_id INTEGER, src_subject_id INTEGER, src_reg_cat_id INTEGER) ".
     */
    const val CREATE_TABLE_SUBJECT_REG_CAT_ID = "CREATE TABLE " + TABLE_SUBJECT_REG_CAT_ID + " ( " +
            COLUMN_SRC_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_SRC_APP_EDITION_ID + " INTEGER, " +
            COLUMN_SRC_SUBJECT_ID + " INTEGER, " +
            COLUMN_SRC_REG_CAT_ID + " INTEGER) "

    /**
     * VOTING SUBJECT
     */

    const val TABLE_VOTING_SUBJECTS = "voting_subjects"
    /**
     * voting_subjects has no separate public id column, so vs_id is the only id a row carries.
     */
    const val COLUMN_VS_ID = "vs_id"
    const val COLUMN_VS_APP_EDITION_ID = "vs_app_edition_id"
    const val COLUMN_VS_NAME = "vs_name"
    const val COLUMN_VS_DESCRIPTION = "vs_description"
    /**
     * vs_show_on_login, vs_available_for_all, vs_access_enabled and vs_visible all default to 0,
     * so a subject inserted without them stores 0 in each.
     */
    const val COLUMN_VS_SHOW_ON_LOGIN = "vs_show_on_login"
    const val COLUMN_VS_AVAILABLE_FOR_ALL = "vs_available_for_all"
    /**
     * The access code is TEXT, so a value such as "0123" keeps its leading zero; in an INTEGER
     * column the same text would be stored as 123.
     */
    const val COLUMN_VS_ACCESS_CODE = "vs_access_code"
    const val COLUMN_VS_ACCESS_ENABLED = "vs_access_enabled"
    const val COLUMN_VS_IMAGE_URL = "vs_image_url"
    const val COLUMN_VS_VOTING_STATUS = "vs_voting_status"
    const val COLUMN_VS_VISIBLE = "vs_visible"
    const val COLUMN_VS_CREATED_ON = "vs_created_on"
    const val COLUMN_VS_UPDATED_ON = "vs_updated_on"

    /**
     * Expands to "CREATE TABLE voting_subjects ( vs_id INTEGER PRIMARY KEY AUTOINCREMENT,
     * vs_app_edition_id INTEGER, ..." and ends "vs_updated_on TEXT )".
     */
    const val CREATE_TABLE_VOTING_SUBJECTS = "CREATE TABLE " + TABLE_VOTING_SUBJECTS + " ( " +
            COLUMN_VS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_VS_APP_EDITION_ID + " INTEGER, " +
            COLUMN_VS_NAME + " INTEGER, " +
            COLUMN_VS_DESCRIPTION + " INTEGER, " +
            COLUMN_VS_SHOW_ON_LOGIN + " INTEGER DEFAULT 0, " +
            COLUMN_VS_AVAILABLE_FOR_ALL + " INTEGER DEFAULT 0, " +
            COLUMN_VS_ACCESS_CODE + " TEXT, " +
            COLUMN_VS_ACCESS_ENABLED + " INTEGER DEFAULT 0, " +
            COLUMN_VS_IMAGE_URL + " TEXT, " +
            COLUMN_VS_VOTING_STATUS + " TEXT, " +
            COLUMN_VS_VISIBLE + " INTEGER DEFAULT 0, " +
            COLUMN_VS_CREATED_ON + " TEXT, " +
            COLUMN_VS_UPDATED_ON + " TEXT )"

    /**
     * VOTING QUESTIONS
     */

    const val TABLE_VOTING_QUESTIONS = "voting_questions"
    const val COLUMN_VQ_ID = "vq_id"
    const val COLUMN_VQ_APP_EDITION_ID = "vq_app_edition_id"
    const val COLUMN_VQ_SUBJECT_ID = "vq_subject_id"
    const val COLUMN_VQ_NAME = "vq_name"
    const val COLUMN_VQ_IMAGE = "vq_image"
    /**
     * vq_multiselect and vq_visible default to 0, while vq_answer_count and vq_order have no
     * default and are NULL when omitted.
     */
    const val COLUMN_VQ_MULTISELECT = "vq_multiselect"
    const val COLUMN_VQ_ANSWER_COUNT = "vq_answer_count"
    const val COLUMN_VQ_ORDER = "vq_order"
    const val COLUMN_VQ_VISIBLE = "vq_visible"
    const val COLUMN_VQ_CREATED_ON = "vq_created_on"
    const val COLUMN_VQ_UPDATED_ON = "vq_updated_on"

    /**
     * The CREATE puts vq_subject_id before vq_app_edition_id and vq_order before vq_answer_count,
     * each the reverse of the constant order, which affects only code that reads columns by
     * position.
     */
    const val CREATE_TABLE_VOTING_QUESTIONS = "CREATE TABLE " + TABLE_VOTING_QUESTIONS + " ( " +
            COLUMN_VQ_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_VQ_SUBJECT_ID + " INTEGER, " +
            COLUMN_VQ_APP_EDITION_ID + " INTEGER, " +
            COLUMN_VQ_NAME + " INTEGER, " +
            COLUMN_VQ_IMAGE + " TEXT, " +
            COLUMN_VQ_MULTISELECT + " INTEGER DEFAULT 0, " +
            COLUMN_VQ_ORDER + " INTEGER, " +
            COLUMN_VQ_ANSWER_COUNT + " INTEGER, " +
            COLUMN_VQ_VISIBLE + " INTEGER DEFAULT 0, " +
            COLUMN_VQ_CREATED_ON + " TEXT, " +
            COLUMN_VQ_UPDATED_ON + " TEXT )"

    /**
     * VOTING OPTIONS
     */

    const val TABLE_VOTING_OPTIONS = "voting_options"

    const val COLUMN_VO_ID = "vo_id"
    const val COLUMN_VO_SUBJECT_ID = "vo_subject_id"
    const val COLUMN_VO_QUESTION_ID = "vo_question_id"
    const val COLUMN_VO_APP_EDITION_ID = "vo_app_edition_id"
    const val COLUMN_VO_NAME = "vo_name"
    const val COLUMN_VO_ORDER = "vo_order"
    /**
     * vo_answer_count has no default, and in SQL NULL + 1 is NULL. An UPDATE setting
     * vo_answer_count = vo_answer_count + 1 on a row inserted without a count leaves it NULL
     * instead of 1.
     */
    const val COLUMN_VO_ANSWER_COUNT = "vo_answer_count"
    const val COLUMN_VO_CREATED_ON = "vo_created_on"
    const val COLUMN_VO_UPDATED_ON = "vo_updated_on"

    /**
     * Expands to "CREATE TABLE voting_options ( vo_id INTEGER PRIMARY KEY AUTOINCREMENT,
     * vo_subject_id INTEGER, vo_question_id INTEGER, vo_app_edition_id INTEGER, ...", in the same
     * column order as the constants.
     */
    const val CREATE_TABLE_VOTING_OPTIONS = "CREATE TABLE " + TABLE_VOTING_OPTIONS + " ( " +
            COLUMN_VO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_VO_SUBJECT_ID + " INTEGER, " +
            COLUMN_VO_QUESTION_ID + " INTEGER, " +
            COLUMN_VO_APP_EDITION_ID + " INTEGER, " +
            COLUMN_VO_NAME + " INTEGER, " +
            COLUMN_VO_ORDER + " INTEGER, " +
            COLUMN_VO_ANSWER_COUNT + " INTEGER, " +
            COLUMN_VO_CREATED_ON + " TEXT, " +
            COLUMN_VO_UPDATED_ON + " TEXT )"

    /**
     * VOTING ANSWERS
     */

    const val TABLE_VOTING_ANSWERS = "voting_answers"
    const val COLUMN_VA_ID = "va_id"
    const val COLUMN_VA_SUBJECT_ID = "va_subject_id"
    const val COLUMN_VA_QUESTION_ID = "va_question_id"
    const val COLUMN_VA_OPTION_ID = "va_option_id"
    const val COLUMN_VA_APP_EDITION_ID = "va_app_edition_id"
    /**
     * Each answer records both a registration id and a TEXT device id, so an answer row can be
     * matched by either; no UNIQUE constraint limits how many answers one registration or device
     * may store.
     */
    const val COLUMN_VA_REGISTRATION_ID = "va_registration_id"
    const val COLUMN_VA_DEVICE_ID = "va_device_id"
    const val COLUMN_VA_CREATED_ON = "va_created_on"
    const val COLUMN_VA_UPDATED_ON = "va_updated_on"

    /**
     * Expands to "CREATE TABLE voting_answers ( va_id INTEGER PRIMARY KEY AUTOINCREMENT,
     * va_subject_id INTEGER, va_question_id INTEGER, va_option_id INTEGER, ...", ending
     * "va_updated_on TEXT )" with no semicolon.
     */
    const val CREATE_TABLE_VOTING_ANSWERS = "CREATE TABLE " + TABLE_VOTING_ANSWERS + " ( " +
            COLUMN_VA_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_VA_SUBJECT_ID + " INTEGER, " +
            COLUMN_VA_QUESTION_ID + " INTEGER, " +
            COLUMN_VA_OPTION_ID + " INTEGER, " +
            COLUMN_VA_APP_EDITION_ID + " INTEGER, " +
            COLUMN_VA_REGISTRATION_ID + " INTEGER, " +
            COLUMN_VA_DEVICE_ID + " TEXT, " +
            COLUMN_VA_CREATED_ON + " TEXT, " +
            COLUMN_VA_UPDATED_ON + " TEXT )"

}
