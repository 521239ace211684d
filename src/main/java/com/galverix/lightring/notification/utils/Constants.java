/*
 * Compile-time constants shared across the app: preference file names and keys, in-app product
 * IDs, broadcast actions and extra names, and the shape identifiers that select a cutout layout.
 * CommonUtils builds its broadcasts from CUSTOM_ACTION_NAME and CUSTOM_ACTION_KEY, checks SKU_FULL
 * for offline purchases, and matches the s10e, s10 and s10p shape strings to pick cutout
 * rectangles. All fields are static final, so changing a key or action string means values saved
 * under the old string, or code filtering on it, no longer match.
 */
package com.galverix.lightring.notification.utils;

public class Constants {
	public static final int MAX_LOADED_ICONS = 180;
	public static final String SHARED_PREFERENCE_PURCHARSE = "com.galverix.lightring.notification.purcharse";
	public static final String SHARED_PREFERENCE_NAME = "com.galverix.lightring.notification.settings";
	/**
	 * As a constant expression, this value is inlined into calling classes, so changing it takes
	 * effect only after they are recompiled.
	 */
	public static final boolean isDeveloperMode = false;
	/**
	 * This is the action of every broadcast sent by CommonUtils.clearCache and sendIntentCustom.
	 * The specific command travels in the extra named by CUSTOM_ACTION_KEY.
	 */
	public static final String CUSTOM_ACTION_NAME = "com.galverix.lightring.notification";
	public static final String CUSTOM_ACTION_KEY = "action";
	public static final String CUSTOM_ACTION_PACKAGE = "package";
	public static final String CUSTOM_ACTION_NEW_VALUE = "new_value";
	public static final String CUSTOM_ACTION_REDRAW = "rounded_corner_redraw";
	public static final String CUSTOM_ACTION_RELOCATE = "rounded_corner_relocate";
	public static final String CUSTOM_ACTION_DRAW_EDGE = "com.galverix.lightring.notification.DRAW_EDGE";
	public static final int DEFAULT_RADIUS = 30;
	public static final String KEY_RADIUS = "radius_corner";
 	public static final String SKU_NO_ADS = "com.galverix.lightring.notification.noads";
 	public static final String SKU_IMG_CORNER = "com.galverix.lightring.notification.img_corner";
 	public static final String SKU_LIGHTING_EDGE = "com.galverix.lightring.notification.lighting_edge";
	/**
	 * Donation product IDs in ascending amounts. The four largest make up SKU_FULL.
	 */
	public static final String SKU_2_USD = "com.galverix.lightring.notification.donate.two_dolar";
	public static final String SKU_5_USD = "com.galverix.lightring.notification.donate.five_dolar";
	public static final String SKU_10_USD = "com.galverix.lightring.notification.donate.ten_dolar";
	public static final String SKU_20_USD = "com.galverix.lightring.notification.donate.twenty_dolar";
	public static final String SKU_50_USD = "com.galverix.lightring.notification.donate.fifty_dolar";

	public static final String SKU_CUSTOM_SETTING = "com.galverix.lightring.notification.custom.setting";
	/**
	 * Any tier stored as true here makes CommonUtils.isPurchasedOffline return true for every sku.
	 * SKU_2_USD is left out, so a two-dollar flag on its own unlocks only its own sku.
	 */
	public static final String SKU_FULL[]={SKU_50_USD, SKU_20_USD, SKU_10_USD, SKU_5_USD};
	/**
	 * Lists the four SKU_FULL tiers plus SKU_2_USD and SKU_NO_ADS.
	 */
	public static final String SKU_FREE_ADS[]={SKU_50_USD, SKU_20_USD, SKU_10_USD, SKU_5_USD, SKU_2_USD, SKU_NO_ADS};
	public static final String KEY_CHANGE_PACKAGE = "KEY_CHANGE_PACKAGE";
	public static final String KEY_CURRENT_PACKAGE = "KEY_CURRENT_PACKAGE";
	public static final String KEY_NEED_ROLLBACK = "KEY_NEED_ROLLBACK";
	public static final String KEY_PLAYSTORE = "playstore";
	public static final String KEY_FEEDBACK = "feedback";
	public static final String KEY_DONATE = "donate";
	public static final String KEY_LOG = "KEY_LOG";
	public static final String START_SERVICE_MANUALLY = "START_SERVICE_MANUALLY";
	public static final String KEY_ROUNDED_CORNER_STARTED = "light_ring_service";
 	public static final String KEY_ENABLE_MIXED = "edge_enable_mixed";
 	public static final String KEY_PRIMARY_COLOR = "edge_primary_color";
 	public static final String KEY_MIXED_COLOR = "edge_mixed_color";
 	public static final String KEY_DEFAULT_COLOR = "edge_default_color";
 	/**
 	 * This holds the same string as KEY_EDGE_STYLE_FLASH, so the default edge style is the flash
 	 * style.
 	 */
 	public static final String KEY_EDGE_DEFAULT_STYLE = "flash_edge";
 	
 	public static final String KEY_CUSTOM_ENABLE_MIXED = "edge_custom_enable_mixed";
 	public static final String KEY_CUSTOM_ANIM_DURATION = "edge_custom_anim_duration";
 	public static final String KEY_CUSTOM_PRIMARY_COLOR = "edge_custom_primary_color";
 	public static final String KEY_CUSTOM_MIXED_COLOR = "edge_custom_mixed_color";
 	public static final String KEY_CUSTOM_DEFAULT_COLOR = "edge_custom_default_color";
 	public static final String KEY_CUSTOM_EDGE_ANIM_TYPE = "edge_custom_style";
 	public static final String KEY_CUSTOM_EDGE_THICKNESS = "edge_custom_size";
 	public static final String KEY_APP_ENABLE = "_ENABLE";
 	public static final String KEY_CUSTOM_APP = "custom_app";
 	public static final String KEY_CUSTOM_DEFAULT = "custom_default_setting";
 	public static final String KEY_CUSTOM_EDGE_ENABLE = "edge_custom_enable";
 	public static final String KEY_EDGE_ENABLE = "edge_enable";
 	public static final String KEY_EDGE_SIZE = "edge_size";
 	public static final String KEY_ANIM_DURATION = "edge_anim_duration";
 	public static final String KEY_EDGE_STYLE = "edge_style";
 	public static final String KEY_EDGE_STYLE_FLASH = "flash_edge";
 	public static final String KEY_EDGE_STYLE_BLINK = "blink_edge";
 	public static final String KEY_LRING_ENABLE = "lring_enable";
 	public static final String KEY_CUSTOM_LRING_ENABLE = "lring_custom_enable";
 	public static final String KEY_CUSTOM_LRING_ANIM_TYPE = "lring_custom_anime_type";
 	public static final String KEY_CUSTOM_LRING_THICKNESS = "lring_custom_thickness";
 	public static final String KEY_LRING_THICKNESS = "lring_thickness";
 	public static final String KEY_LRING_SHAPE = "lring_shape";
 	public static final String KEY_LRING_TOPX = "ring_topx";
 	public static final String KEY_LRING_TOPY = "ring_topy";
 	public static final String KEY_LRING_BOTTOMX = "ring_bottomx";
 	public static final String KEY_LRING_BOTTOMY = "ring_bottomy";
 	
 	public static final String KEY_LRING_SHAPE_LINFINITY_O = "LInfinity-O";
 	public static final String KEY_LRING_SHAPE_RINFINITY_O = "RInfinity-O";
 	public static final String KEY_LRING_SHAPE_LINFINITY_O_EXT = "RInfinity-O-ext";
 	public static final String KEY_LRING_SHAPE_RINFINITY_O_EXT = "LInfinity-O-ext";
 	public static final String KEY_LRING_SHAPE_WD_NORTH_1 = "Wd-notch-1";
 	public static final String KEY_LRING_SHAPE_WD_NORTH_2 = "Wd-notch-2";
 	/**
 	 * These three values are the only shapes CommonUtils.getCutoutRectf maps to a rectangle. Every
 	 * other shape string yields null there.
 	 */
 	public static final String KEY_LRING_SHAPE_S10E = "s10e";
 	public static final String KEY_LRING_SHAPE_S10 = "s10";
 	public static final String KEY_LRING_SHAPE_S10P = "s10p";
 	public static final String KEY_LRING_SHAPE_CUSTOM = "custom";
 	public static final String KEY_LRING_SHAPE_CUSTOM_SELECTED = "custom_selected";
 	/**
 	 * This is the same string as KEY_LRING_SHAPE_S10, so the default shape takes the s10 branch of
 	 * getCutoutRectf, with its 1440x3040 reference size.
 	 */
 	public static final String KEY_LRING_SHAPE_DEFAULT = "s10";
 	
 	/**
 	 * This equals KEY_LRING_STYLE_FLASH, making the flash ring the default style.
 	 */
 	public static final String KEY_LRING_DEFAULT_STYLE = "flash_ring";
 	public static final String KEY_LRING_PERSISTENT = "lring_persistent";
 	public static final String KEY_LRING_STYLE_FLASH = "flash_ring";
 	public static final String KEY_LRING_STYLE_BLINK = "blink_ring";
 	public static final String KEY_LRING_ANIM_TYPE = "lring_anime_type";
 	
 	public static final String KEY_RESET_SETTINGS = "reset_setting";
 	public static final String KEY_RESET_ALL_SETTINGS = "reset_all_setting";
	public static final String CHANGE_CUTOUT_DURATION = "cutout_duration";
	public static final String CHANGE_CUTOUT_PERSIST_STATE = "cutout_persist";
	/**
	 * CommonUtils.clearCache puts this value under CUSTOM_ACTION_KEY.
	 */
	public static final String CLEAR_CACHE = "clear_cached";
	public static final String PREF_KEY_MIGRATED = "PREF_MIGRATED";
	public static final String APP_PRIMARY_COLOR = "APP_PRIMARY_COLOR";
	public static final String GLANCE_INTENT_VIEW_SHOW_UP = "com.galverix.glance.VIEW_SHOW_UP";
	public static final String GLANCE_INTENT_VIEW_GONE = "com.galverix.glance.VIEW_GONE";
	public static final String PHONE_WIDTH = "phone_width";
	public static final String PHONE_HEIGHT = "phone_height";
}
