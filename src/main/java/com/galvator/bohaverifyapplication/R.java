package com.galvator.bohaverifyapplication;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int appicon_verify_background = 2131034141;
        public static final int black = 2131034146;
        public static final int blue = 2131034147;
        public static final int button_color1_nofocus = 2131034154;
        public static final int button_color1_onfocus = 2131034155;
        public static final int button_color2_nofocus = 2131034156;
        public static final int button_color2_onfocus = 2131034157;
        public static final int dkblue = 2131034206;
        public static final int dkgray = 2131034207;
        public static final int gray = 2131034212;
        public static final int green = 2131034213;
        public static final int ltblue = 2131034216;
        public static final int ltgray = 2131034217;
        public static final int primary = 2131034740;
        public static final int purple_200 = 2131034749;
        public static final int purple_500 = 2131034750;
        public static final int purple_700 = 2131034751;
        public static final int red = 2131034752;
        public static final int teal = 2131034765;
        public static final int teal_200 = 2131034766;
        public static final int teal_700 = 2131034767;
        public static final int transact_blue = 2131034770;
        public static final int transact_yellow = 2131034771;
        public static final int transparent = 2131034772;
        public static final int white = 2131034773;
        public static final int yellow = 2131034774;

        private color() {
        }
    }

    public static final class drawable {
        public static final int button_color_nofocus = 2131165314;
        public static final int button_color_nofocus_black = 2131165315;
        public static final int button_color_nofocus_green = 2131165316;
        public static final int button_color_nofocus_red = 2131165317;
        public static final int button_color_onfocus = 2131165318;
        public static final int button_effect = 2131165319;
        public static final int button_effect_black = 2131165320;
        public static final int button_effect_green = 2131165321;
        public static final int button_effect_red = 2131165322;
        public static final int button_fail = 2131165323;
        public static final int button_pass = 2131165324;
        public static final int button_roundcorners = 2131165325;
        public static final int button_unselected = 2131165326;
        public static final int button_untested = 2131165327;
        public static final int fail_button_border = 2131165333;
        public static final int ic_launcher_background = 2131165338;
        public static final int ic_launcher_foreground = 2131165339;
        public static final int icon_appchecker = 2131165348;
        public static final int icon_circle = 2131165349;
        public static final int icon_home = 2131165350;
        public static final int icon_qrcode = 2131165351;
        public static final int icon_seekbar_circle = 2131165352;
        public static final int icon_settingschecker = 2131165353;
        public static final int icon_summary = 2131165354;
        public static final int icon_tests = 2131165355;
        public static final int menu_icon = 2131165377;
        public static final int pass_button_border = 2131165428;
        public static final int recyclerview_outterlines = 2131165429;
        public static final int zzz_button_close = 2131165433;

        private drawable() {
        }
    }

    public static final class id {
        public static final int activityMain = 2131230789;
        public static final int blankView = 2131230813;
        public static final int btn_BluetoothFail = 2131230820;
        public static final int btn_BluetoothPass = 2131230821;
        public static final int btn_BrightnessFail = 2131230822;
        public static final int btn_BrightnessPass = 2131230823;
        public static final int btn_BrightnessUntested = 2131230824;
        public static final int btn_ColorsBlue = 2131230825;
        public static final int btn_ColorsBlueFail = 2131230826;
        public static final int btn_ColorsBluePass = 2131230827;
        public static final int btn_ColorsBlueUntested = 2131230828;
        public static final int btn_ColorsGreen = 2131230829;
        public static final int btn_ColorsGreenFail = 2131230830;
        public static final int btn_ColorsGreenPass = 2131230831;
        public static final int btn_ColorsGreenUntested = 2131230832;
        public static final int btn_ColorsRed = 2131230833;
        public static final int btn_ColorsRedFail = 2131230834;
        public static final int btn_ColorsRedPass = 2131230835;
        public static final int btn_ColorsRedUntested = 2131230836;
        public static final int btn_EthernetFail = 2131230837;
        public static final int btn_EthernetPass = 2131230838;
        public static final int btn_FullPingResults = 2131230839;
        public static final int btn_PackageFail = 2131230840;
        public static final int btn_PackagePass = 2131230841;
        public static final int btn_PlaySpeaker = 2131230842;
        public static final int btn_Refresh = 2131230843;
        public static final int btn_ResetTest = 2131230844;
        public static final int btn_Save = 2131230845;
        public static final int btn_SettingsFail = 2131230846;
        public static final int btn_SettingsPass = 2131230847;
        public static final int btn_StartBluetoothTest = 2131230848;
        public static final int btn_StartEthernetTest = 2131230849;
        public static final int btn_StartPackageTest = 2131230850;
        public static final int btn_StartSettingsTest = 2131230851;
        public static final int btn_StartWiFiTest = 2131230852;
        public static final int btn_VolumeFail = 2131230853;
        public static final int btn_VolumePass = 2131230854;
        public static final int btn_VolumeUntested = 2131230855;
        public static final int btn_WiFiFail = 2131230856;
        public static final int btn_WiFiPass = 2131230857;
        public static final int buttonBluetoothTest = 2131230858;
        public static final int buttonCloseApp = 2131230859;
        public static final int buttonColorBlueFail = 2131230860;
        public static final int buttonColorBluePass = 2131230861;
        public static final int buttonColorGreenFail = 2131230862;
        public static final int buttonColorGreenPass = 2131230863;
        public static final int buttonColorRedFail = 2131230864;
        public static final int buttonColorRedPass = 2131230865;
        public static final int buttonColorsBlue = 2131230866;
        public static final int buttonColorsGreen = 2131230867;
        public static final int buttonColorsRed = 2131230868;
        public static final int buttonPrintResults = 2131230870;
        public static final int buttonStartEthernetTest = 2131230871;
        public static final int buttonStartWiFiBTTest = 2131230872;
        public static final int buttonViewResults = 2131230873;
        public static final int buttonVolumeFail = 2131230874;
        public static final int constraintBody = 2131230900;
        public static final int currentTextView1 = 2131230911;
        public static final int currentTextView10 = 2131230912;
        public static final int currentTextView11 = 2131230913;
        public static final int currentTextView12 = 2131230914;
        public static final int currentTextView13 = 2131230915;
        public static final int currentTextView14 = 2131230916;
        public static final int currentTextView15 = 2131230917;
        public static final int currentTextView16 = 2131230918;
        public static final int currentTextView2 = 2131230919;
        public static final int currentTextView3 = 2131230920;
        public static final int currentTextView4 = 2131230921;
        public static final int currentTextView5 = 2131230922;
        public static final int currentTextView6 = 2131230923;
        public static final int currentTextView7 = 2131230924;
        public static final int currentTextView8 = 2131230925;
        public static final int currentTextView9 = 2131230926;
        public static final int diAndroidID = 2131230942;
        public static final int diAndroidOS = 2131230943;
        public static final int diBOHAGetStarted = 2131230944;
        public static final int diBOHAOps = 2131230945;
        public static final int diBOHAScreen = 2131230946;
        public static final int diBOHAVerify = 2131230947;
        public static final int diBlue = 2131230948;
        public static final int diBluetooth = 2131230949;
        public static final int diBrightness = 2131230950;
        public static final int diBtnQRCode = 2131230951;
        public static final int diBuildNumber = 2131230952;
        public static final int diConstraintTopRight = 2131230953;
        public static final int diEAAgent = 2131230954;
        public static final int diESN = 2131230955;
        public static final int diEthernet = 2131230956;
        public static final int diEthernetMAC = 2131230957;
        public static final int diGreen = 2131230958;
        public static final int diIMEI = 2131230959;
        public static final int diKernelVersion = 2131230960;
        public static final int diLinearDeviceInfo = 2131230961;
        public static final int diLinearQRCodes = 2131230962;
        public static final int diLinearTestResults = 2131230963;
        public static final int diModelNumber = 2131230964;
        public static final int diNixAgent = 2131230965;
        public static final int diPingResults = 2131230966;
        public static final int diPrintDemoApp = 2131230967;
        public static final int diPrintService = 2131230968;
        public static final int diRed = 2131230969;
        public static final int diResetOps = 2131230970;
        public static final int diSerialNumber = 2131230971;
        public static final int diSureFox = 2131230972;
        public static final int diSureLock = 2131230973;
        public static final int diTextPing = 2131230974;
        public static final int diUpdateOps = 2131230975;
        public static final int diUtilityPanel = 2131230976;
        public static final int diVolume = 2131230977;
        public static final int diWiFi = 2131230978;
        public static final int diWirelessMAC = 2131230979;
        public static final int frameBlue = 2131231026;
        public static final int frameGreen = 2131231027;
        public static final int framePlaySpeaker = 2131231028;
        public static final int frameRed = 2131231029;
        public static final int iv_QRDeviceInfo = 2131231060;
        public static final int iv_QRPackages = 2131231061;
        public static final int iv_QRSettings = 2131231062;
        public static final int iv_QRTestResults = 2131231063;
        public static final int layouttvNumberFail = 2131231068;
        public static final int layouttvNumberPass = 2131231069;
        public static final int layouttvTotalTest = 2131231070;
        public static final int linearBrightnessPassFail = 2131231077;
        public static final int linearColorBluePassFail = 2131231078;
        public static final int linearColorGreenPassFail = 2131231079;
        public static final int linearColorRedPassFail = 2131231080;
        public static final int linearInstalled = 2131231081;
        public static final int linearLatest = 2131231082;
        public static final int linearLeftSide = 2131231083;
        public static final int linearQRCodes = 2131231084;
        public static final int linearVolumePassFail = 2131231085;
        public static final int linear_Buttons = 2131231086;
        public static final int linear_RTCCapable = 2131231087;
        public static final int linearversionmatch = 2131231088;
        public static final int myLinearLayout = 2131231151;
        public static final int name_input = 2131231152;
        public static final int ok_button = 2131231172;
        public static final int relativeBlue = 2131231198;
        public static final int relativeBrightness = 2131231199;
        public static final int relativeGreen = 2131231200;
        public static final int relativeRed = 2131231201;
        public static final int relativeTestResults = 2131231202;
        public static final int relativeTests = 2131231203;
        public static final int relativeTitlebar = 2131231204;
        public static final int relativeVolume = 2131231205;
        public static final int rv_PackageChecker = 2131231213;
        public static final int rv_SettingsChecker = 2131231214;
        public static final int rv_Summary = 2131231215;
        public static final int scrollview = 2131231226;
        public static final int seekbarVolume = 2131231251;
        public static final int skbr_Brightness = 2131231262;
        public static final int tabLayout = 2131231294;
        public static final int textAutomated = 2131231311;
        public static final int textAutomatedTest = 2131231312;
        public static final int textBluetoothResults = 2131231313;
        public static final int textBrightness = 2131231314;
        public static final int textBrightnessResults = 2131231315;
        public static final int textColorBlueResults = 2131231316;
        public static final int textColorGreenResults = 2131231317;
        public static final int textColorRedResults = 2131231318;
        public static final int textColors = 2131231319;
        public static final int textDashboardTitle = 2131231320;
        public static final int textEMAC = 2131231321;
        public static final int textESN = 2131231322;
        public static final int textEthernetResults = 2131231324;
        public static final int textIMEI = 2131231325;
        public static final int textManual = 2131231326;
        public static final int textManualTest = 2131231327;
        public static final int textPing = 2131231328;
        public static final int textPingResults = 2131231329;
        public static final int textSerialNumber = 2131231330;
        public static final int textTestBlue = 2131231334;
        public static final int textTestBluetooth = 2131231335;
        public static final int textTestBrightness = 2131231336;
        public static final int textTestEthernet = 2131231337;
        public static final int textTestGreen = 2131231338;
        public static final int textTestRed = 2131231339;
        public static final int textTestVolume = 2131231340;
        public static final int textTestWifi = 2131231341;
        public static final int textVolume = 2131231343;
        public static final int textVolumeResults = 2131231344;
        public static final int textWMAC = 2131231345;
        public static final int textWifiResults = 2131231346;
        public static final int tvTestResults = 2131231372;
        public static final int tv_Activate = 2131231373;
        public static final int tv_AndroidID = 2131231374;
        public static final int tv_AndroidOS = 2131231375;
        public static final int tv_ApplicationName = 2131231376;
        public static final int tv_BuildNum = 2131231377;
        public static final int tv_CurrentSetting = 2131231378;
        public static final int tv_CurrentSettingInfo = 2131231379;
        public static final int tv_ESN = 2131231380;
        public static final int tv_EthernetMAC = 2131231381;
        public static final int tv_ExpectedSetting = 2131231382;
        public static final int tv_ExpectedStatusInfo = 2131231383;
        public static final int tv_IMEI = 2131231384;
        public static final int tv_InstalledVersion = 2131231385;
        public static final int tv_InstalledVersionInfo = 2131231386;
        public static final int tv_KernelVer = 2131231387;
        public static final int tv_LatestVersion = 2131231388;
        public static final int tv_LatestVersionInfo = 2131231389;
        public static final int tv_ModelNum = 2131231390;
        public static final int tv_NumberFail = 2131231391;
        public static final int tv_NumberPass = 2131231392;
        public static final int tv_OverallStatus = 2131231393;
        public static final int tv_PackageName = 2131231394;
        public static final int tv_PackageStatus = 2131231395;
        public static final int tv_PingData = 2131231396;
        public static final int tv_RTCCapable = 2131231397;
        public static final int tv_Result = 2131231398;
        public static final int tv_SIMCard = 2131231399;
        public static final int tv_SerialNum = 2131231400;
        public static final int tv_SettingAPI = 2131231401;
        public static final int tv_SettingName = 2131231402;
        public static final int tv_SettingStatus = 2131231403;
        public static final int tv_Summary = 2131231404;
        public static final int tv_TapQR = 2131231405;
        public static final int tv_TotalTests = 2131231406;
        public static final int tv_WirelessMAC = 2131231407;
        public static final int txtInvis = 2131231408;
        public static final int updatebtn = 2131231413;
        public static final int updatedTextView1 = 2131231414;
        public static final int updatedTextView10 = 2131231415;
        public static final int updatedTextView11 = 2131231416;
        public static final int updatedTextView12 = 2131231417;
        public static final int updatedTextView13 = 2131231418;
        public static final int updatedTextView14 = 2131231419;
        public static final int updatedTextView15 = 2131231420;
        public static final int updatedTextView16 = 2131231421;
        public static final int updatedTextView2 = 2131231422;
        public static final int updatedTextView3 = 2131231423;
        public static final int updatedTextView4 = 2131231424;
        public static final int updatedTextView5 = 2131231425;
        public static final int updatedTextView6 = 2131231426;
        public static final int updatedTextView7 = 2131231427;
        public static final int updatedTextView8 = 2131231428;
        public static final int updatedTextView9 = 2131231429;
        public static final int versionmatch1 = 2131231431;
        public static final int versionmatch10 = 2131231432;
        public static final int versionmatch11 = 2131231433;
        public static final int versionmatch12 = 2131231434;
        public static final int versionmatch13 = 2131231435;
        public static final int versionmatch14 = 2131231436;
        public static final int versionmatch15 = 2131231437;
        public static final int versionmatch16 = 2131231438;
        public static final int versionmatch2 = 2131231439;
        public static final int versionmatch3 = 2131231440;
        public static final int versionmatch4 = 2131231441;
        public static final int versionmatch5 = 2131231442;
        public static final int versionmatch6 = 2131231443;
        public static final int versionmatch7 = 2131231444;
        public static final int versionmatch8 = 2131231445;
        public static final int versionmatch9 = 2131231446;
        public static final int versionmatchpassfail = 2131231447;
        public static final int viewPager = 2131231449;
        public static final int view_Background = 2131231450;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_fullscreen_colors = 2131427356;
        public static final int activity_main = 2131427357;
        public static final int fragment_colors = 2131427374;
        public static final int fragment_csdk_disabled = 2131427375;
        public static final int fragment_home = 2131427376;
        public static final int fragment_package_checker = 2131427377;
        public static final int fragment_qrcodes = 2131427378;
        public static final int fragment_settings_checker = 2131427379;
        public static final int fragment_summary = 2131427380;
        public static final int fragment_tests = 2131427381;
        public static final int recyclerview_packages = 2131427439;
        public static final int recyclerview_settings = 2131427440;
        public static final int recyclerview_summary = 2131427441;
        public static final int zzz_activity_deviceinfo = 2131427448;
        public static final int zzz_activity_main = 2131427449;
        public static final int zzz_activity_popup_layout = 2131427450;
        public static final int zzz_activity_update = 2131427451;
        public static final int zzz_fragment_blank = 2131427452;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int appicon_verify = 2131558400;
        public static final int appicon_verify_foreground = 2131558401;
        public static final int appicon_verify_round = 2131558402;
        public static final int ic_launcher = 2131558403;
        public static final int ic_launcher_round = 2131558404;

        private mipmap() {
        }
    }

    public static final class raw {
        public static final int t2appsound = 2131689472;
        public static final int t2beepsound = 2131689473;

        private raw() {
        }
    }

    public static final class string {
        public static final int androidid = 2131755035;
        public static final int androidos = 2131755036;
        public static final int app_name = 2131755038;
        public static final int appinfo = 2131755041;
        public static final int bohaops = 2131755043;
        public static final int buildnumber = 2131755050;
        public static final int deviceinfo = 2131755056;
        public static final int eaagent = 2131755057;
        public static final int esn = 2131755060;
        public static final int ethernetmac = 2131755061;
        public static final int fail = 2131755065;
        public static final int hello_blank_fragment = 2131755066;
        public static final int imei = 2131755069;
        public static final int installedpackages = 2131755070;
        public static final int kernelversion = 2131755072;
        public static final int latestpackages = 2131755073;
        public static final int modelnumber = 2131755116;
        public static final int nixagent = 2131755179;
        public static final int pass = 2131755180;
        public static final int print = 2131755186;
        public static final int printdemoapp = 2131755187;
        public static final int printservice = 2131755188;
        public static final int qrcode = 2131755189;
        public static final int serialnumber = 2131755194;
        public static final int surefox = 2131755198;
        public static final int surelock = 2131755199;
        public static final int verifyversion = 2131755200;
        public static final int versionmatch = 2131755201;
        public static final int wirelessmac = 2131755202;

        private string() {
        }
    }

    public static final class style {
        public static final int Theme_T2BohaVerify = 2131821154;

        private style() {
        }
    }

    public static final class xml {
        public static final int backup_rules = 2131951616;
        public static final int data_extraction_rules = 2131951617;
        public static final int file_paths = 2131951618;

        private xml() {
        }
    }
}
