package com.brarefen.shareapp;

/**
 * Auto-generated resources reference hierarchy. DO NOT EDIT.
 *
 * Each resource is identified by a 32-bit ResourceID which is structured as:
 *   PP TT EEEE
 * where
 *   PP: The package ID of the APK the resource belongs to,
 *         e.g. 0x7f for app resources.
 *   TT: The type ID of the entity.
 *   EEEE: The entry ID of the resource within the package and type.
 */
public final class R {

	private R() {
	}

	/**
	 * Resource reference to a color.
	 */
	public static final class color {

		private color() {
		}

		public static final int black = 0x7f050021;
		public static final int ic_launcher_background = 0x7f050060;

		public static final int no_white = 0x7f0502ef;
		public static final int purple_200 = 0x7f0502fa;
		public static final int purple_500 = 0x7f0502fb;
		public static final int purple_700 = 0x7f0502fc;

		public static final int teal_200 = 0x7f050309;
		public static final int teal_700 = 0x7f05030a;
		public static final int white = 0x7f05030d;
	}

	/**
	 * Resource reference to a drawable.
	 */
	public static final class drawable {

		private drawable() {
		}

		public static final int bakgraon1 = 0x7f070079;
		public static final int bakgraon2 = 0x7f07007a;
		public static final int bakgraon_openapp = 0x7f07007b;
		public static final int baseline_folder_24 = 0x7f07007c;
		public static final int ic_add = 0x7f07008a;
		public static final int ic_back = 0x7f07008c;
		public static final int ic_close = 0x7f070095;

		public static final int ic_developer = 0x7f070096;
		public static final int ic_errer1 = 0x7f070097;
		public static final int ic_error = 0x7f070098;
		public static final int ic_launcher_foreground = 0x7f07009a;
		public static final int ic_polisy = 0x7f0700a2;
		public static final int ic_shar = 0x7f0700a4;
		public static final int ic_wave = 0x7f0700a5;
		public static final int icon_outer_backgron = 0x7f0700a6;
		public static final int indicator_inactivity = 0x7f0700a8;
	}

	/**
	 * Resource reference to a string.
	 */
	public static final class string {

		private string() {
		}

		public static final int Developer_information = 0x7f0f0002;
		public static final int Donot = 0x7f0f0003;
		public static final int Link = 0x7f0f0004;

		public static final int Policy = 0x7f0f0005;
		public static final int Settings = 0x7f0f0006;
		public static final int Share = 0x7f0f0007;
		public static final int alertdialog_pr = 0x7f0f0023;
		public static final int app_name = 0x7f0f0025;

		public static final int arm = 0x7f0f0027;
		public static final int not = 0x7f0f00a5;
		public static final int open_App = 0x7f0f00a6;
		public static final int search = 0x7f0f00ac;
		public static final int Application_information = 0x7f0f0000;
		public static final int Continue = 0x7f0f0001;
		public static final int share_App = 0x7f0f00b1;
	}

	/**
	 * Resource reference to a style.
	 */
	public static final class style {
		public static final int NewAlertDialogTheme = 0x7f100136;

		private style() {
		}

		public static final int Theme_ShareTheApp = 0x7f100275;
	}

	/**
	 * Resource reference to a xml.
	 */
	public static final class xml {
		public static final int provider_paths = 0x7f120000;

		private xml() {
		}
	}

	/*
	 * Resource reference to a mipmap.
	 */

	public static final class mipmap {
		public static final int apk_document = 0x7f0d0000;

		private mipmap() {
		}

		public static final int ic_launcher = 0x7f0d0001;

		public static final int ic_launcher_foreground = 0x7f0d0002;
		public static final int ic_launcher_round = 0x7f0d0003;
	}

	/**
	 * Resource reference to a layout file.
	 */
	public static final class layout {

		private layout() {
		}

		public static final int activity_main = 0x7f0b001c;
		public static final int activity_settings = 0x7f0b001d;
		public static final int alertdialog_openapp = 0x7f0b001e;
		public static final int alertdialog_pr = 0x7f0b001f;
		public static final int dev = 0x7f0b0030;
		public static final int info_app = 0x7f0b0034;
		public static final int item_list = 0x7f0b0035;
		public static final int vcvc = 0x7f0b0076;
	}

	/**
	 * Resource reference to ID (integer).
	 */
	public static final class id {

		public static final int AppCompatImageView = 0x7f080001;
		public static final int AppCompatImageView_2 = 0x7f080002;
		public static final int AppName = 0x7f080003;
		public static final int AppPackag = 0x7f080004;
		public static final int AppSize = 0x7f080005;
		public static final int ButtonOpen_App = 0x7f080008;
		public static final int ButtonShare_App = 0x7f080009;
		public static final int CardView = 0x7f08000b;
		public static final int ConstraintLayout = 0x7f08000c;
		public static final int Hint_tit4le = 0x7f08000e;
		public static final int Hint_title = 0x7f08000f;
		public static final int MaterialCardView = 0x7f080011;
		public static final int Ppilsy = 0x7f080013;
		public static final int TextDev = 0x7f08001b;
		public static final int TextView_3 = 0x7f08001c;
		public static final int TextView_4 = 0x7f08001d;
		public static final int View = 0x7f08001e;
		public static final int autoCompleteTextView = 0x7f080067;
		public static final int back = 0x7f08006b;
		public static final int btn_share = 0x7f080078;
		public static final int constraintlayout = 0x7f080093;
		public static final int dam = 0x7f0800a1;
		public static final int date_title = 0x7f0800a3;
		public static final int floatingActionButton = 0x7f0800de;
		public static final int imageApk = 0x7f0800fd;
		public static final int imageView = 0x7f0800fe;
		public static final int image_close = 0x7f0800ff;
		public static final int imeg_wave = 0x7f080100;
		public static final int linearLayout = 0x7f080114;
		public static final int linearLayoutImageView = 0x7f080115;
		public static final int linearLayoutTextView = 0x7f080116;
		public static final int liner2 = 0x7f080117;
		public static final int magic_button = 0x7f08011b;
		public static final int outlinedBut = 0x7f08017b;
		public static final int outlinedButton = 0x7f08017c;
		public static final int radioAPK = 0x7f080192;
		public static final int radioButton = 0x7f080193;
		public static final int radioGroup = 0x7f080194;
		public static final int radioLink = 0x7f080195;
		public static final int recyclerView = 0x7f080198;
		public static final int ste_text = 0x7f0801d9;
		public static final int tImageView2 = 0x7f0801df;
		public static final int title = 0x7f080201;
		public static final int viewheder = 0x7f080221;

		private id() {
		}
	}
}
