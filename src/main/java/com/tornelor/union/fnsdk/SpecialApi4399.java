/*
 * Holds the shared string and number constants used with the 4399 SDK integration. The API_
 * strings name callable functions. PARAM_KEY_ strings are keys for call parameters, and KEY_
 * strings are keys for returned values. CODE_ values are result codes, and AssiFunc maps assistant
 * function ids to display labels.
 */
package com.tornelor.union.fnsdk;

public class SpecialApi4399 {
	/**
	 * Function-name strings; a caller must pass the exact value, not the constant's name, wherever
	 * these names are matched.
	 */
	public static final String API_4399CheckAssiSupportFunc = "4399CheckAssiFupportFunc";
	public static final String API_4399AssiSupportFunc = "4399AssiSupportFunc";
	public static final String API_4399Share = "4399Share";
	public static final String API_4399UploadPictureFunc = "4399UploadPictureFunc";
	public static final String API_4399LoginByQRCodeFunc = "4399LoginByQRCodeFunc";
	public static final String API_4399ConfirmQRCodeLoginFunc = "4399ConfirmQRCodeLoginFunc";
	public static final String API_4399SenselessAccountSetFunc = "4399SenselessAccountSetFunc";	
	public static final String API_4399SenselessGetBindInfo = "4399SenselessGetBindInfo";	

	/**
	 * Keys for the parameters of the upload, bind-info, share and QR-code calls.
	 */
	public static final String PARAM_KEY_UPLOAD_PICTURE = "4399_param_upload_picture";
	public static final String PARAM_KEY_UPLOAD_IS_SHRINK = "4399_param_upload_is_shrink";
	public static final String PARAM_KEY_SENSELESS_GET_BINDINFO = "4399_param_get_bindinfo";
	
	public static final String PARAM_KEY_SHARE_TYPE = "4399_param_share_type";
	public static final String PARAM_KEY_SHARE_ITEM_TITLE = "4399_param_share_item_title";
	public static final String PARAM_KEY_SHARE_ITEM_DESC = "4399_param_share_item_desc";
	public static final String PARAM_KEY_SHARE_ITEM_LINK = "4399_param_share_item_link";
	public static final String PARAM_KEY_SHARE_ITEM_IMAGE_PATH = "4399_param_share_item_image_path";
	public static final String PARAM_KEY_SHARE_ITEM_IS_ADD_PARMS = "4399_param_share_item_is_add_params";
	public static final String PARAM_KEY_QRC_URL = "4399_param_qrc_url";
	
	/**
	 * Keys for returned data: the assistant function list and the upload progress values.
	 */
	public static final String KEY_ASSI_FUNCS = "4399_api_assi_funcs";	
	public static final String KEY_UPLOAD_LOADING_TOTAL_FUNCS = "4399_api_upload_loading_total_funcs";
	public static final String KEY_UPLOAD_LOADING_CURRENT_FUNCS = "4399_api_upload_loading_current_funcs";	
	
	/**
	 * Version strings kept separately for the assistant features and for the SDK interface.
	 */
	public static final String Ssjj_ASSI_API_VERSION = "3.7.6.0"; //4399助手功能
	public static final String Ssjj_SDK_API_VERSION = "3.7.14.0"; //4399 sdk接口版本号
	
	/**
	 * Several codes share values: CODE_SUCCEED and CODE_4399_GET_ASSI_SUPPORT_LIST_SUCCEED are
	 * both 1, and the two FAILED codes are both 0, so a receiver must know which call a code came
	 * from.
	 */
	public static final int CODE_CANCLE = 2;
	public static final int CODE_SUCCEED = 1;
	public static final int CODE_LOADING = 3;	
	public static final int CODE_FAILED = 0;
	public static final int CODE_4399_GET_ASSI_SUPPORT_LIST_SUCCEED = 1;
	public static final int CODE_4399_GET_ASSI_SUPPORT_LIST_FAILED = 0;
	public static final int CODE_SUCCESS_SENSELESS_UNBIND = 4;
	public static final int CODE_SUCCESS_SENSELESS_BINDED = 5;

	/**
	 * Assistant function ids grouped by thousands: 1xxx share, 2xxx notice, picture and service,
	 * 3xxx web pages, 4xxx menu, 5xxx community.
	 */
	static public class AssiFunc
	{
		public static final int NOTICE = 2001;
		public static final int SHOW_PIC = 2002;
		public static final int SHOW_OCS = 2003;
		public static final int SHARE_GAME = 1001;
		public static final int SHARE_IMG = 1002;
		public static final int SHOW_SOCIETY = 5001;	
		
		public static final int WEB_ACTIVITY = 3005;
		public static final int WEB_BBS = 3002;
		public static final int WEB_CHARGE = 3003;
		public static final int WEB_GIFT = 3006;
		public static final int WEB_HOME = 3004;
		public static final int WEB_USER = 3001;
		public static final int MENU_HIDE = 4001;
		
		/**
		 * Returns the Chinese label for a known id; any other id, such as 3007, keeps the default
		 * label.
		 */
		public static String getNameById(int message){
			String name = "新东西?";
			switch (message) {
			case NOTICE:
				name = "通知";
				break;
			case SHOW_PIC:
				name = "图片";
				break;
			case SHOW_OCS:
				name = "客服";
				break;
			case SHARE_GAME:
				name = "分享游戏";
				break;
			case SHARE_IMG:
				name = "分享图片";
				break;
			case SHOW_SOCIETY:
				name = "圈子";
				break;
			case WEB_ACTIVITY:
				name = "活动";
				break;
			case WEB_BBS:
				name = "论坛";
				break;
			case WEB_CHARGE:
				name = "充值";				
				break;
			case WEB_GIFT:
				name = "礼包";
				break;
			case WEB_HOME:
				name = "官网";
				break;
			case WEB_USER:
				name = "个人中心";
				break;
			case MENU_HIDE:
				name = "隐藏";
				break;				
			}
			return name;
		}
	}	
}
