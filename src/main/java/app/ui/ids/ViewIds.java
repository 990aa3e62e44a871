/*
 * Declares a flat table of named int constants that other code reads by name, such as
 * ViewIds.toolbar. The class has no methods, no mutable state and no required call order. Each
 * value is a compile-time constant, so javac copies the number into every class that references
 * it. A changed value therefore reaches those classes only after they are recompiled too. Values
 * climb as the names advance in character-code order, with some numbers skipped, from 2131361793
 * up to 2131362598, and nothing shown derives one value from another, so treat them as opaque keys
 * compared by equality.
 */
package app.ui.ids;

/**
 * Being final, the class cannot be subclassed, and since every field is static the constants are
 * reached through the class name; the body declares 727 constants and nothing else.
 */
public final class ViewIds {

    /**
     * The eight uppercase names come first because uppercase letters sort before lowercase ones in
     * character codes. Across them the numbers run from 1793 to 1805 in their last four digits and
     * skip five values (1795 to 1797, 1799 and 1803), so consecutive names are not consecutive
     * numbers.
     */
    public static final int BOTTOM_END = 2131361793;
    public static final int BOTTOM_START = 2131361794;
    /**
     * NO_DEBUG at 2131361798 sits four above BOTTOM_START at 2131361794, a concrete case of
     * skipped values; code that assumed a step of one per name would land on the wrong number.
     */
    public static final int NO_DEBUG = 2131361798;
    public static final int SHOW_ALL = 2131361800;
    public static final int SHOW_PATH = 2131361801;
    public static final int SHOW_PROGRESS = 2131361802;
    public static final int TOP_END = 2131361804;
    public static final int TOP_START = 2131361805;
    /**
     * accelerate (2131361806) is the first lowercase name and follows TOP_START (2131361805) with
     * a step of one, so the change of case does not itself force a gap.
     */
    public static final int accelerate = 2131361806;
    public static final int accessibility_action_clickable_span = 2131361807;
    /**
     * The thirty-two accessibility_custom_action constants occupy 2131361808 to 2131361839 without
     * a skipped value, but in string order of their suffixes rather than numeric order: _0 is
     * 1808, _1 is 1809, _10 is 1810, and _2 only arrives at 1820. So the value for suffix n is not
     * base plus n; for n = 2 that formula gives 1810, which is actually _10.
     */
    public static final int accessibility_custom_action_0 = 2131361808;
    public static final int accessibility_custom_action_1 = 2131361809;
    public static final int accessibility_custom_action_10 = 2131361810;
    public static final int accessibility_custom_action_11 = 2131361811;
    public static final int accessibility_custom_action_12 = 2131361812;
    public static final int accessibility_custom_action_13 = 2131361813;
    public static final int accessibility_custom_action_14 = 2131361814;
    public static final int accessibility_custom_action_15 = 2131361815;
    public static final int accessibility_custom_action_16 = 2131361816;
    public static final int accessibility_custom_action_17 = 2131361817;
    public static final int accessibility_custom_action_18 = 2131361818;
    public static final int accessibility_custom_action_19 = 2131361819;
    /**
     * Here numeric suffix order breaks: _2 is 2131361820, twelve above _0, because _10 through _19
     * sorted ahead of it; the same happens for _3 at 1831 and _4 at 1834.
     */
    public static final int accessibility_custom_action_2 = 2131361820;
    public static final int accessibility_custom_action_20 = 2131361821;
    public static final int accessibility_custom_action_21 = 2131361822;
    public static final int accessibility_custom_action_22 = 2131361823;
    public static final int accessibility_custom_action_23 = 2131361824;
    public static final int accessibility_custom_action_24 = 2131361825;
    public static final int accessibility_custom_action_25 = 2131361826;
    public static final int accessibility_custom_action_26 = 2131361827;
    public static final int accessibility_custom_action_27 = 2131361828;
    public static final int accessibility_custom_action_28 = 2131361829;
    public static final int accessibility_custom_action_29 = 2131361830;
    /**
     * _3 (2131361831) precedes _30 and _31 (1832, 1833), after which _4 through _9 run 1834 to
     * 1839, ending one below account at 1840.
     */
    public static final int accessibility_custom_action_3 = 2131361831;
    public static final int accessibility_custom_action_30 = 2131361832;
    public static final int accessibility_custom_action_31 = 2131361833;
    public static final int accessibility_custom_action_4 = 2131361834;
    public static final int accessibility_custom_action_5 = 2131361835;
    public static final int accessibility_custom_action_6 = 2131361836;
    public static final int accessibility_custom_action_7 = 2131361837;
    public static final int accessibility_custom_action_8 = 2131361838;
    public static final int accessibility_custom_action_9 = 2131361839;
    /**
     * account is 2131361840 while action0 is 2131361842, so the sequence skips 2131361841 between
     * them.
     */
    public static final int account = 2131361840;
    /**
     * action0 sorts before every action_ name because the digit 0 has a lower character code than
     * the underscore.
     */
    public static final int action0 = 2131361842;
    /**
     * The sixty action_ constants span 2131361843 to 2131361905, a range of sixty-three numbers.
     * Three are skipped, two after action_add_another_device and one after action_settings, so
     * positions inside this group cannot be used as offsets either.
     */
    public static final int action_acknowledgements = 2131361843;
    public static final int action_add = 2131361844;
    public static final int action_add_another_device = 2131361845;
    /**
     * action_add_recipient is 2131361848, three above action_add_another_device at 1845, which is
     * where the first two skipped values of the action_ group lie.
     */
    public static final int action_add_recipient = 2131361848;
    public static final int action_all = 2131361849;
    public static final int action_autofocus_off = 2131361850;
    public static final int action_autofocus_on = 2131361851;
    public static final int action_back = 2131361852;
    /**
     * The action_bar names from action_bar through action_bar_title run 1853 to 1859 in steps of
     * one; action_bar itself comes first because a shorter shared prefix sorts ahead of its longer
     * relatives.
     */
    public static final int action_bar = 2131361853;
    public static final int action_bar_activity_content = 2131361854;
    public static final int action_bar_container = 2131361855;
    public static final int action_bar_root = 2131361856;
    public static final int action_bar_spinner = 2131361857;
    public static final int action_bar_subtitle = 2131361858;
    public static final int action_bar_title = 2131361859;
    public static final int action_cancel = 2131361860;
    public static final int action_choose_wifi = 2131361861;
    public static final int action_clear_history = 2131361862;
    public static final int action_close = 2131361863;
    public static final int action_container = 2131361864;
    public static final int action_context_bar = 2131361865;
    public static final int action_continue = 2131361866;
    public static final int action_divider = 2131361867;
    public static final int action_edit = 2131361868;
    public static final int action_erase = 2131361869;
    public static final int action_export_data = 2131361870;
    public static final int action_fullscreen = 2131361871;
    public static final int action_help = 2131361872;
    public static final int action_image = 2131361873;
    public static final int action_info = 2131361874;
    public static final int action_list = 2131361875;
    public static final int action_menu_divider = 2131361876;
    public static final int action_menu_presenter = 2131361877;
    public static final int action_mode_bar = 2131361878;
    public static final int action_mode_bar_stub = 2131361879;
    public static final int action_mode_close_button = 2131361880;
    public static final int action_more = 2131361881;
    public static final int action_negative = 2131361882;
    public static final int action_next = 2131361883;
    public static final int action_none = 2131361884;
    public static final int action_not_now = 2131361885;
    public static final int action_ok = 2131361886;
    public static final int action_open_in_browser = 2131361887;
    public static final int action_open_menu = 2131361888;
    public static final int action_playpause = 2131361889;
    public static final int action_positive = 2131361890;
    public static final int action_previous = 2131361891;
    public static final int action_primary = 2131361892;
    public static final int action_provisioning = 2131361893;
    public static final int action_reference = 2131361894;
    public static final int action_refresh = 2131361895;
    public static final int action_remove_logs = 2131361896;
    public static final int action_rescan = 2131361897;
    public static final int action_reset = 2131361898;
    public static final int action_scan_qr = 2131361899;
    public static final int action_secondary = 2131361900;
    public static final int action_send_logs = 2131361901;
    public static final int action_settings = 2131361902;
    /**
     * action_sort (2131361904) is two above action_settings (2131361902), the third skipped value
     * in the action_ range.
     */
    public static final int action_sort = 2131361904;
    public static final int action_text = 2131361905;
    /**
     * actions (2131361906) follows every action_ constant, since the letter s has a higher
     * character code than the underscore.
     */
    public static final int actions = 2131361906;
    public static final int activity_chooser_view_content = 2131361907;
    public static final int add = 2131361908;
    public static final int adjust_height = 2131361909;
    public static final int adjust_width = 2131361910;
    public static final int alertTitle = 2131361911;
    public static final int all = 2131361912;
    /**
     * anticipate at 2131361915 leaves a gap of two after all at 2131361912.
     */
    public static final int anticipate = 2131361915;
    public static final int any = 2131361916;
    public static final int arrow = 2131361917;
    public static final int asConfigured = 2131361918;
    public static final int async = 2131361919;
    public static final int auto = 2131361920;
    public static final int back = 2131361921;
    public static final int back_button = 2131361922;
    public static final int badge_devices = 2131361923;
    /**
     * baseline is 2131361925, two above badge_devices at 2131361923, another single skipped value.
     */
    public static final int baseline = 2131361925;
    public static final int battery = 2131361926;
    /**
     * The block constants, block through block_week, fill 2131361928 to 2131361936 with no gaps,
     * and blocking follows at 1937 because the letter i sorts after the underscore.
     */
    public static final int block = 2131361928;
    public static final int block_duration = 2131361929;
    public static final int block_generate = 2131361930;
    public static final int block_month = 2131361931;
    public static final int block_report_range = 2131361932;
    public static final int block_source = 2131361933;
    public static final int block_time = 2131361934;
    public static final int block_title = 2131361935;
    public static final int block_week = 2131361936;
    public static final int blocking = 2131361937;
    public static final int bottom = 2131361938;
    public static final int bounce = 2131361939;
    /**
     * buttonPanel (2131361941) comes before all twenty button_ names because uppercase P precedes
     * the underscore in character codes; those twenty then run 1942 to 1961 without a gap.
     */
    public static final int buttonPanel = 2131361941;
    public static final int button_bluetooth_connect = 2131361942;
    public static final int button_bluetooth_disconnect = 2131361943;
    public static final int button_delete = 2131361944;
    public static final int button_erase = 2131361945;
    public static final int button_format = 2131361946;
    public static final int button_frequency = 2131361947;
    public static final int button_generate_report = 2131361948;
    public static final int button_minus = 2131361949;
    public static final int button_my_location = 2131361950;
    public static final int button_pin = 2131361951;
    public static final int button_pin_header = 2131361952;
    public static final int button_plus = 2131361953;
    public static final int button_range = 2131361954;
    public static final int button_setup_device = 2131361955;
    public static final int button_show_pins = 2131361956;
    public static final int button_start = 2131361957;
    public static final int button_stop = 2131361958;
    public static final int button_time = 2131361959;
    public static final int button_timezone = 2131361960;
    public static final int button_twitter_disconnect = 2131361961;
    /**
     * cancel_action at 2131361962 directly follows the last button_ value, 1961.
     */
    public static final int cancel_action = 2131361962;
    public static final int cancel_button = 2131361963;
    public static final int center = 2131361964;
    /**
     * check at 2131361969 is five above center at 2131361964, the widest step so far; nothing in
     * this class takes the four numbers between.
     */
    public static final int check = 2131361969;
    public static final int check_save_password = 2131361970;
    public static final int checkbox = 2131361971;
    public static final int checked = 2131361972;
    public static final int chip = 2131361973;
    public static final int chip_group = 2131361974;
    public static final int chronometer = 2131361975;
    public static final int clear_text = 2131361976;
    /**
     * column is 2131361981, five above clear_text at 2131361976, another step of more than one.
     */
    public static final int column = 2131361981;
    public static final int column_reverse = 2131361982;
    public static final int confirm_button = 2131361983;
    public static final int connect = 2131361984;
    public static final int connected_text = 2131361985;
    public static final int connecting = 2131361986;
    public static final int container = 2131361987;
    public static final int content = 2131361988;
    public static final int contentPanel = 2131361989;
    public static final int content_frame = 2131361990;
    public static final int content_layout = 2131361991;
    public static final int coordinator = 2131361992;
    public static final int cos = 2131361993;
    public static final int cover = 2131361994;
    public static final int critical = 2131361995;
    public static final int custom = 2131361996;
    public static final int customPanel = 2131361997;
    public static final int cut = 2131361998;
    public static final int dark = 2131361999;
    public static final int date_picker_actions = 2131362000;
    public static final int dates = 2131362001;
    public static final int days = 2131362002;
    /**
     * days and days_switch are adjacent (2002, 2003), shorter name first, the same prefix rule
     * that puts edit before the edit_ names below.
     */
    public static final int days_switch = 2131362003;
    public static final int decelerate = 2131362004;
    public static final int decoderview = 2131362005;
    public static final int decor_content_parent = 2131362006;
    public static final int defaultStrategy = 2131362007;
    public static final int default_activity_button = 2131362008;
    public static final int deltaRelative = 2131362009;
    public static final int design_bottom_sheet = 2131362010;
    public static final int design_menu_item_action_area = 2131362011;
    public static final int design_menu_item_action_area_stub = 2131362012;
    public static final int design_menu_item_text = 2131362013;
    public static final int design_navigation_view = 2131362014;
    public static final int device_name = 2131362015;
    public static final int devices = 2131362016;
    public static final int dialog_button = 2131362017;
    /**
     * disconnect at 2131362021 is four above dialog_button at 2131362017.
     */
    public static final int disconnect = 2131362021;
    public static final int divider = 2131362022;
    public static final int divider_name = 2131362023;
    /**
     * The four drag constants run 2025 to 2028 in alphabetical order of their final word (Down,
     * Left, Right, Up), and drawer_layout then follows at 2030, skipping 2029.
     */
    public static final int dragDown = 2131362025;
    public static final int dragLeft = 2131362026;
    public static final int dragRight = 2131362027;
    public static final int dragUp = 2131362028;
    public static final int drawer_layout = 2131362030;
    public static final int dropdown_menu = 2131362031;
    public static final int easeIn = 2131362032;
    public static final int easeInOut = 2131362033;
    public static final int easeOut = 2131362034;
    /**
     * edit begins a block of twenty-seven edit-prefixed constants spanning 2131362035 to
     * 2131362065, thirty-one numbers, so four are skipped inside it: 2047, 2049, 2053 and 2054.
     */
    public static final int edit = 2131362035;
    public static final int edit_building = 2131362036;
    public static final int edit_city = 2131362037;
    public static final int edit_country = 2131362038;
    /**
     * edit_delta_1 through edit_delta_4 are consecutive, 2039 to 2042; single-digit suffixes sort
     * in numeric order, unlike the two-digit ones in the accessibility group.
     */
    public static final int edit_delta_1 = 2131362039;
    public static final int edit_delta_2 = 2131362040;
    public static final int edit_delta_3 = 2131362041;
    public static final int edit_delta_4 = 2131362042;
    public static final int edit_device_name = 2131362043;
    public static final int edit_email = 2131362044;
    public static final int edit_first_name = 2131362045;
    public static final int edit_floor = 2131362046;
    /**
     * edit_last_name (2131362048) is two above edit_floor (2131362046), and edit_name at 2050 is
     * two above it again.
     */
    public static final int edit_last_name = 2131362048;
    public static final int edit_name = 2131362050;
    public static final int edit_password = 2131362051;
    public static final int edit_phone = 2131362052;
    /**
     * edit_query is 2131362055, three above edit_phone at 2131362052.
     */
    public static final int edit_query = 2131362055;
    public static final int edit_room = 2131362056;
    public static final int edit_sitename = 2131362057;
    public static final int edit_state = 2131362058;
    public static final int edit_street = 2131362059;
    public static final int edit_text_line1 = 2131362060;
    public static final int edit_text_line2 = 2131362061;
    public static final int edit_title = 2131362062;
    public static final int edit_unit = 2131362063;
    public static final int edit_zip = 2131362064;
    public static final int edit_zone = 2131362065;
    public static final int element = 2131362066;
    public static final int empty_notice = 2131362067;
    public static final int end = 2131362068;
    public static final int end_padder = 2131362069;
    public static final int energy = 2131362070;
    /**
     * error at 2131362073 is three above energy at 2131362070.
     */
    public static final int error = 2131362073;
    public static final int example = 2131362074;
    /**
     * expand_activities_button (2076) and expanded_menu (2078) each sit two above the constant
     * before them.
     */
    public static final int expand_activities_button = 2131362076;
    public static final int expanded_menu = 2131362078;
    public static final int fade = 2131362079;
    public static final int fill = 2131362080;
    public static final int fillCenter = 2131362081;
    public static final int fillEnd = 2131362082;
    public static final int fillStart = 2131362083;
    /**
     * fill_parent follows fillStart because the underscore sorts after uppercase S, and its value
     * 2131362085 skips one; filled then comes at 2087 because lowercase e sorts after the
     * underscore.
     */
    public static final int fill_parent = 2131362085;
    public static final int filled = 2131362087;
    public static final int filter_chip = 2131362088;
    public static final int firmware = 2131362089;
    public static final int fitCenter = 2131362090;
    public static final int fitEnd = 2131362091;
    public static final int fitStart = 2131362092;
    /**
     * fixed (2131362094) is two above fitStart (2131362092).
     */
    public static final int fixed = 2131362094;
    public static final int flex_end = 2131362095;
    public static final int flex_start = 2131362096;
    public static final int flip = 2131362097;
    public static final int forever = 2131362098;
    public static final int fr_acknowledgements = 2131362099;
    public static final int frequency_desc = 2131362100;
    public static final int front = 2131362101;
    public static final int gauge = 2131362102;
    public static final int ghost_view = 2131362103;
    public static final int ghost_view_holder = 2131362104;
    public static final int gone = 2131362105;
    public static final int gps_lat = 2131362106;
    public static final int gps_lon = 2131362107;
    public static final int graph = 2131362108;
    public static final int graph_message = 2131362109;
    public static final int graphicOverlay = 2131362110;
    public static final int grid = 2131362111;
    public static final int group_divider = 2131362112;
    /**
     * guideline_center_vert at 2131362114 skips one after group_divider at 2112.
     */
    public static final int guideline_center_vert = 2131362114;
    public static final int guideline_cover = 2131362115;
    public static final int hardware_connect = 2131362116;
    public static final int hardware_select = 2131362117;
    public static final int hardware_wait = 2131362118;
    public static final int header = 2131362119;
    public static final int header_device_name = 2131362120;
    /**
     * home at 2131362123 is three above header_device_name at 2120, and horizontal at 2125 skips
     * one more.
     */
    public static final int home = 2131362123;
    public static final int horizontal = 2131362125;
    public static final int hybrid = 2131362126;
    public static final int icon = 2131362127;
    public static final int icon_button = 2131362128;
    public static final int icon_group = 2131362129;
    public static final int icon_no_device = 2131362130;
    public static final int icon_only = 2131362131;
    /**
     * The thirteen image-prefixed constants from image to image_phone_error run 2133 to 2145 with
     * no gaps; img_cover then lands at 2147.
     */
    public static final int image = 2131362133;
    public static final int image_add = 2131362134;
    public static final int image_connection = 2131362135;
    public static final int image_device = 2131362136;
    public static final int image_device_error = 2131362137;
    public static final int image_device_led = 2131362138;
    public static final int image_device_select = 2131362139;
    public static final int image_device_success = 2131362140;
    public static final int image_device_wait = 2131362141;
    public static final int image_devices = 2131362142;
    public static final int image_error = 2131362143;
    public static final int image_phone = 2131362144;
    public static final int image_phone_error = 2131362145;
    public static final int img_cover = 2131362147;
    public static final int indicator = 2131362148;
    public static final int info = 2131362149;
    public static final int input = 2131362150;
    public static final int inputExtractAccessories = 2131362151;
    public static final int inputExtractAction = 2131362152;
    public static final int invisible = 2131362153;
    public static final int italic = 2131362154;
    public static final int item_mapping = 2131362155;
    public static final int item_max = 2131362156;
    public static final int item_min = 2131362157;
    public static final int item_pin = 2131362158;
    public static final int item_touch_helper_previous_elevation = 2131362159;
    public static final int joystick = 2131362160;
    public static final int jumpToEnd = 2131362161;
    public static final int jumpToStart = 2131362162;
    /**
     * label and the eighteen label_ constants after it fill 2131362163 to 2131362181 without a
     * skipped value, and labeled, largeLabel and the layout_ names continue the unbroken run up to
     * layout_start at 2200.
     */
    public static final int label = 2131362163;
    public static final int label_building = 2131362164;
    public static final int label_city = 2131362165;
    public static final int label_country = 2131362166;
    public static final int label_deltas = 2131362167;
    public static final int label_email = 2131362168;
    public static final int label_first_name = 2131362169;
    public static final int label_floor = 2131362170;
    public static final int label_last_name = 2131362171;
    public static final int label_phone = 2131362172;
    public static final int label_room = 2131362173;
    public static final int label_sitename = 2131362174;
    public static final int label_start = 2131362175;
    public static final int label_state = 2131362176;
    public static final int label_stop = 2131362177;
    public static final int label_street = 2131362178;
    public static final int label_unit = 2131362179;
    public static final int label_zip = 2131362180;
    public static final int label_zone = 2131362181;
    public static final int labeled = 2131362182;
    public static final int largeLabel = 2131362183;
    public static final int layout_actions = 2131362184;
    public static final int layout_connect = 2131362185;
    public static final int layout_content = 2131362186;
    public static final int layout_content_text = 2131362187;
    public static final int layout_coordinator = 2131362188;
    public static final int layout_cover = 2131362189;
    public static final int layout_dashboard = 2131362190;
    public static final int layout_days = 2131362191;
    public static final int layout_duration_custom = 2131362192;
    public static final int layout_firmware_version = 2131362193;
    public static final int layout_fr = 2131362194;
    public static final int layout_map = 2131362195;
    public static final int layout_name = 2131362196;
    public static final int layout_no_device = 2131362197;
    public static final int layout_scan_qr = 2131362198;
    public static final int layout_split = 2131362199;
    public static final int layout_start = 2131362200;
    /**
     * layout_stop is 2131362202, two above layout_start, so the run that began at label ends here.
     */
    public static final int layout_stop = 2131362202;
    public static final int layout_super_graph = 2131362203;
    public static final int layout_timezone = 2131362204;
    public static final int layout_top = 2131362205;
    public static final int lcd = 2131362206;
    public static final int led_state = 2131362207;
    public static final int left = 2131362208;
    public static final int legend = 2131362209;
    public static final int level = 2131362210;
    public static final int library_license = 2131362211;
    public static final int library_title = 2131362212;
    public static final int light = 2131362213;
    /**
     * line1 and line3 are adjacent values, 2214 and 2215, so the digit in a name says nothing
     * about the spacing of values.
     */
    public static final int line1 = 2131362214;
    public static final int line3 = 2131362215;
    public static final int linear = 2131362216;
    public static final int link = 2131362217;
    public static final int list = 2131362218;
    public static final int listMode = 2131362219;
    public static final int list_item = 2131362220;
    public static final int list_metafields = 2131362221;
    /**
     * logo (2223), mapview (2225) and masked (2227) each sit two above their predecessor.
     */
    public static final int logo = 2131362223;
    public static final int mapview = 2131362225;
    public static final int masked = 2131362227;
    public static final int max = 2131362228;
    /**
     * The thirty mdtp_ constants fill 2131362229 to 2131362258 exactly, one value per name, inside
     * the same single sequence as every other name rather than in a range of their own.
     */
    public static final int mdtp_am_label = 2131362229;
    public static final int mdtp_ampm_layout = 2131362230;
    public static final int mdtp_animator = 2131362231;
    public static final int mdtp_cancel = 2131362232;
    public static final int mdtp_center_view = 2131362233;
    public static final int mdtp_date_picker_day = 2131362234;
    public static final int mdtp_date_picker_header = 2131362235;
    public static final int mdtp_date_picker_month = 2131362236;
    public static final int mdtp_date_picker_month_and_day = 2131362237;
    public static final int mdtp_date_picker_year = 2131362238;
    public static final int mdtp_day_picker_selected_date_layout = 2131362239;
    public static final int mdtp_done_background = 2131362240;
    public static final int mdtp_hour_space = 2131362241;
    public static final int mdtp_hours = 2131362242;
    public static final int mdtp_minutes = 2131362243;
    public static final int mdtp_minutes_space = 2131362244;
    public static final int mdtp_month_text_view = 2131362245;
    public static final int mdtp_next_month_arrow = 2131362246;
    public static final int mdtp_ok = 2131362247;
    public static final int mdtp_pm_label = 2131362248;
    public static final int mdtp_previous_month_arrow = 2131362249;
    public static final int mdtp_seconds = 2131362250;
    public static final int mdtp_seconds_space = 2131362251;
    public static final int mdtp_separator = 2131362252;
    public static final int mdtp_separator_seconds = 2131362253;
    public static final int mdtp_time_display = 2131362254;
    public static final int mdtp_time_display_background = 2131362255;
    public static final int mdtp_time_picker = 2131362256;
    public static final int mdtp_time_picker_dialog = 2131362257;
    public static final int mdtp_time_picker_header = 2131362258;
    public static final int media_actions = 2131362259;
    public static final int menu_layout = 2131362260;
    public static final int menu_topbar = 2131362261;
    public static final int message = 2131362262;
    /**
     * min at 2131362266 is four above message at 2131362262.
     */
    public static final int min = 2131362266;
    public static final int mini = 2131362267;
    public static final int mixed = 2131362268;
    public static final int month_grid = 2131362269;
    public static final int month_navigation_bar = 2131362270;
    public static final int month_navigation_fragment_toggle = 2131362271;
    public static final int month_navigation_next = 2131362272;
    public static final int month_navigation_previous = 2131362273;
    public static final int month_title = 2131362274;
    /**
     * The twenty mtrl_ constants run 2275 to 2294 without a gap, and multiply follows at 2295.
     */
    public static final int mtrl_calendar_day_selector_frame = 2131362275;
    public static final int mtrl_calendar_days_of_week = 2131362276;
    public static final int mtrl_calendar_frame = 2131362277;
    public static final int mtrl_calendar_main_pane = 2131362278;
    public static final int mtrl_calendar_months = 2131362279;
    public static final int mtrl_calendar_selection_frame = 2131362280;
    public static final int mtrl_calendar_text_input_frame = 2131362281;
    public static final int mtrl_calendar_year_selector_frame = 2131362282;
    public static final int mtrl_card_checked_layer_id = 2131362283;
    public static final int mtrl_child_content_container = 2131362284;
    public static final int mtrl_internal_children_alpha_tag = 2131362285;
    public static final int mtrl_picker_fullscreen = 2131362286;
    public static final int mtrl_picker_header = 2131362287;
    public static final int mtrl_picker_header_selection_text = 2131362288;
    public static final int mtrl_picker_header_title_and_selection = 2131362289;
    public static final int mtrl_picker_header_toggle = 2131362290;
    public static final int mtrl_picker_text_input_date = 2131362291;
    public static final int mtrl_picker_text_input_range_end = 2131362292;
    public static final int mtrl_picker_text_input_range_start = 2131362293;
    public static final int mtrl_picker_title_text = 2131362294;
    public static final int multiply = 2131362295;
    public static final int name = 2131362296;
    public static final int navigation_bar = 2131362297;
    public static final int navigation_header_container = 2131362298;
    /**
     * new_link_button (2300) and no_tiles_notice (2302) each skip one value after the constant
     * before them.
     */
    public static final int new_link_button = 2131362300;
    public static final int no_tiles_notice = 2131362302;
    public static final int nonExistent = 2131362303;
    public static final int none = 2131362304;
    public static final int normal = 2131362305;
    public static final int notification_background = 2131362306;
    public static final int notification_main_column = 2131362307;
    public static final int notification_main_column_container = 2131362308;
    public static final int nowrap = 2131362309;
    public static final int off = 2131362310;
    public static final int on = 2131362311;
    public static final int outline = 2131362312;
    public static final int output_desc = 2131362313;
    public static final int overlay = 2131362314;
    public static final int packed = 2131362315;
    public static final int parallax = 2131362316;
    public static final int parent = 2131362317;
    public static final int parentPanel = 2131362318;
    public static final int parentRelative = 2131362319;
    public static final int parent_matrix = 2131362320;
    public static final int password_toggle = 2131362321;
    public static final int path = 2131362322;
    public static final int pathRelative = 2131362323;
    /**
     * percent at 2131362325 is two above pathRelative at 2323.
     */
    public static final int percent = 2131362325;
    public static final int period_picker = 2131362326;
    public static final int pin = 2131362327;
    public static final int pin_header_text = 2131362328;
    public static final int position = 2131362329;
    public static final int preview = 2131362330;
    public static final int primary = 2131362331;
    public static final int progress = 2131362332;
    public static final int progress_circular = 2131362333;
    public static final int progress_horizontal = 2131362334;
    public static final int prompt = 2131362335;
    public static final int prompt_connect_error = 2131362336;
    public static final int prompt_deltas_desc = 2131362337;
    public static final int prompt_no_device = 2131362338;
    public static final int qrdecoderview = 2131362339;
    public static final int radio = 2131362340;
    /**
     * recipients_list (2342) is two above radio (2340).
     */
    public static final int recipients_list = 2131362342;
    public static final int rectangles = 2131362343;
    public static final int recycler = 2131362344;
    public static final int reset_button = 2131362345;
    public static final int reset_login = 2131362346;
    public static final int reset_psw = 2131362347;
    public static final int reset_psw_confirm = 2131362348;
    public static final int retry_button = 2131362349;
    public static final int reverseSawtooth = 2131362350;
    public static final int rgb_header = 2131362351;
    public static final int right = 2131362352;
    public static final int right_icon = 2131362353;
    public static final int right_side = 2131362354;
    public static final int root = 2131362355;
    public static final int rounded = 2131362356;
    public static final int row = 2131362357;
    public static final int row_reverse = 2131362358;
    public static final int satellite = 2131362359;
    public static final int save_non_transition_alpha = 2131362360;
    public static final int save_overlay_view = 2131362361;
    public static final int sawtooth = 2131362362;
    public static final int scale = 2131362363;
    public static final int scan_qr_button = 2131362364;
    public static final int screen = 2131362365;
    /**
     * scrollIndicatorDown (2367) is two above screen (2365); scrollIndicatorUp and scrollView
     * follow at 2368 and 2369 because uppercase letters precede lowercase, which also puts
     * scrollView ahead of scrollable.
     */
    public static final int scrollIndicatorDown = 2131362367;
    public static final int scrollIndicatorUp = 2131362368;
    public static final int scrollView = 2131362369;
    public static final int scrollable = 2131362370;
    /**
     * The ten search_ constants occupy 2371 to 2380 with no gap.
     */
    public static final int search_badge = 2131362371;
    public static final int search_bar = 2131362372;
    public static final int search_button = 2131362373;
    public static final int search_close_btn = 2131362374;
    public static final int search_edit_frame = 2131362375;
    public static final int search_go_btn = 2131362376;
    public static final int search_mag_icon = 2131362377;
    public static final int search_plate = 2131362378;
    public static final int search_src_text = 2131362379;
    public static final int search_voice_btn = 2131362380;
    public static final int seek = 2131362381;
    public static final int segmented_layout = 2131362382;
    public static final int segmented_switch_output = 2131362383;
    public static final int select_color = 2131362384;
    public static final int select_dialog_listview = 2131362385;
    public static final int selected = 2131362386;
    /**
     * separator and the twenty-two separator_ constants fill 2131362387 to 2131362409 without a
     * gap, in alphabetical order of their suffixes.
     */
    public static final int separator = 2131362387;
    public static final int separator_building = 2131362388;
    public static final int separator_city = 2131362389;
    public static final int separator_country = 2131362390;
    public static final int separator_delete = 2131362391;
    public static final int separator_deltas = 2131362392;
    public static final int separator_email = 2131362393;
    public static final int separator_first_name = 2131362394;
    public static final int separator_floor = 2131362395;
    public static final int separator_generate = 2131362396;
    public static final int separator_last_name = 2131362397;
    public static final int separator_min = 2131362398;
    public static final int separator_period = 2131362399;
    public static final int separator_phone = 2131362400;
    public static final int separator_room = 2131362401;
    public static final int separator_sec = 2131362402;
    public static final int separator_setup = 2131362403;
    public static final int separator_sitename = 2131362404;
    public static final int separator_state = 2131362405;
    public static final int separator_street = 2131362406;
    public static final int separator_unit = 2131362407;
    public static final int separator_zip = 2131362408;
    public static final int separator_zone = 2131362409;
    /**
     * After separator_zone the values grow sparser: shortcut is 2411, sin 2417, slide 2419,
     * smallLabel 2422 and solid 2427, so steps of two, six, two, three and five occur across these
     * five names.
     */
    public static final int shortcut = 2131362411;
    public static final int sin = 2131362417;
    public static final int slide = 2131362419;
    public static final int slider_handle_stroke = 2131362420;
    public static final int smallLabel = 2131362422;
    public static final int snackbar_action = 2131362423;
    public static final int snackbar_text = 2131362424;
    public static final int solid = 2131362427;
    public static final int space = 2131362428;
    /**
     * space_around (2431) is three above space (2428); the remaining space_ names then run
     * consecutively to space_top at 2435, with spacer at 2436.
     */
    public static final int space_around = 2131362431;
    public static final int space_between = 2131362432;
    public static final int space_bottom = 2131362433;
    public static final int space_evenly = 2131362434;
    public static final int space_top = 2131362435;
    public static final int spacer = 2131362436;
    public static final int spline = 2131362437;
    public static final int split_action_bar = 2131362438;
    public static final int spread = 2131362439;
    public static final int spread_inside = 2131362440;
    public static final int square = 2131362441;
    public static final int src_atop = 2131362442;
    public static final int src_in = 2131362443;
    public static final int src_over = 2131362444;
    public static final int standard = 2131362445;
    public static final int start = 2131362446;
    public static final int startHorizontal = 2131362447;
    public static final int startVertical = 2131362448;
    public static final int state = 2131362449;
    public static final int status_bar_latest_event_content = 2131362450;
    /**
     * step1 to step3 are consecutive (2451 to 2453), and stretch then skips two to 2456.
     */
    public static final int step1 = 2131362451;
    public static final int step2 = 2131362452;
    public static final int step3 = 2131362453;
    public static final int stretch = 2131362456;
    public static final int stroke = 2131362457;
    public static final int submenuarrow = 2131362458;
    public static final int submit_area = 2131362459;
    public static final int subtitle = 2131362460;
    public static final int success = 2131362461;
    public static final int swipe_layout = 2131362462;
    /**
     * The nine switch_ constants cover 2464 to 2473 with one skipped value, 2471, between
     * switch_resolution and switch_view.
     */
    public static final int switch_button = 2131362464;
    public static final int switch_duration = 2131362465;
    public static final int switch_frequency = 2131362466;
    public static final int switch_month = 2131362467;
    public static final int switch_prompt_left = 2131362468;
    public static final int switch_prompt_right = 2131362469;
    public static final int switch_resolution = 2131362470;
    public static final int switch_view = 2131362472;
    public static final int switch_week = 2131362473;
    public static final int tabMode = 2131362474;
    public static final int table = 2131362475;
    public static final int tablet = 2131362476;
    /**
     * tag and the thirty-one tag_ constants form an unbroken run from 2131362477 to 2131362508.
     */
    public static final int tag = 2131362477;
    public static final int tag_accessibility_actions = 2131362478;
    public static final int tag_accessibility_clickable_spans = 2131362479;
    public static final int tag_accessibility_heading = 2131362480;
    public static final int tag_accessibility_pane_title = 2131362481;
    public static final int tag_button_listener = 2131362482;
    public static final int tag_control_color = 2131362483;
    public static final int tag_control_id = 2131362484;
    public static final int tag_control_pin_name = 2131362485;
    public static final int tag_control_text_color = 2131362486;
    public static final int tag_decoration = 2131362487;
    public static final int tag_legend_visible = 2131362488;
    public static final int tag_rgb_split = 2131362489;
    public static final int tag_screen_reader_focusable = 2131362490;
    public static final int tag_scroll_listener = 2131362491;
    public static final int tag_slider_mapping = 2131362492;
    public static final int tag_slider_max = 2131362493;
    public static final int tag_slider_min = 2131362494;
    public static final int tag_slider_release_send = 2131362495;
    public static final int tag_swipe_listener = 2131362496;
    public static final int tag_table_listener = 2131362497;
    public static final int tag_terminal_autoscroll = 2131362498;
    public static final int tag_terminal_input = 2131362499;
    public static final int tag_terminal_listener = 2131362500;
    public static final int tag_theme = 2131362501;
    public static final int tag_toggle_listener = 2131362502;
    public static final int tag_touchhelper = 2131362503;
    public static final int tag_transition_group = 2131362504;
    public static final int tag_unhandled_key_event_manager = 2131362505;
    public static final int tag_unhandled_key_listeners = 2131362506;
    public static final int tag_videoview_control = 2131362507;
    public static final int tag_view_active = 2131362508;
    public static final int template_name = 2131362509;
    /**
     * terminal_input is 2131362511, two above template_name at 2509.
     */
    public static final int terminal_input = 2131362511;
    public static final int terminal_output = 2131362512;
    public static final int terrain = 2131362513;
    public static final int test_checkbox_android_button_tint = 2131362514;
    public static final int test_checkbox_app_button_tint = 2131362515;
    /**
     * text and text2 are adjacent; textSpacerNoButtons then jumps to 2519 and sorts before
     * text_add because uppercase S precedes the underscore, while the textinput_ names come after
     * all text_ names because lowercase i follows it.
     */
    public static final int text = 2131362516;
    public static final int text2 = 2131362517;
    public static final int textSpacerNoButtons = 2131362519;
    public static final int textSpacerNoTitle = 2131362520;
    /**
     * Inside the text_ names the step is uneven: text_add is 2522, text_empty_scan 2524, text_pin
     * 2528 and text_scan_qr 2530.
     */
    public static final int text_add = 2131362522;
    public static final int text_empty_scan = 2131362524;
    public static final int text_error = 2131362525;
    public static final int text_input_end_icon = 2131362526;
    public static final int text_input_start_icon = 2131362527;
    public static final int text_pin = 2131362528;
    public static final int text_scan_qr = 2131362530;
    public static final int textinput_counter = 2131362531;
    public static final int textinput_error = 2131362532;
    public static final int textinput_helper_text = 2131362533;
    public static final int tiles = 2131362534;
    public static final int time = 2131362535;
    /**
     * title and its eleven title_ companions fill 2536 to 2547 without a gap.
     */
    public static final int title = 2131362536;
    public static final int titleDividerNoCustom = 2131362537;
    /**
     * title_delta_1 to title_delta_4 sit at 2538 to 2541, each exactly 499 above the matching
     * edit_delta_ constant; that spacing is simply the count of names sorted between the two
     * groups.
     */
    public static final int title_delta_1 = 2131362538;
    public static final int title_delta_2 = 2131362539;
    public static final int title_delta_3 = 2131362540;
    public static final int title_delta_4 = 2131362541;
    public static final int title_edit = 2131362542;
    public static final int title_edit_text = 2131362543;
    public static final int title_frequency = 2131362544;
    public static final int title_no_device = 2131362545;
    public static final int title_pin_mode = 2131362546;
    public static final int title_template = 2131362547;
    public static final int toggle = 2131362548;
    public static final int toolbar = 2131362549;
    public static final int toolbar_title = 2131362550;
    public static final int top = 2131362551;
    public static final int topPanel = 2131362552;
    public static final int touch_outside = 2131362553;
    /**
     * The seven transition constants from transitionToEnd to transition_transform run 2554 to 2560
     * consecutively, with the camel-case names first for the same character-code reason as
     * elsewhere.
     */
    public static final int transitionToEnd = 2131362554;
    public static final int transitionToStart = 2131362555;
    public static final int transition_current_scene = 2131362556;
    public static final int transition_layout_save = 2131362557;
    public static final int transition_position = 2131362558;
    public static final int transition_scene_layoutid_cache = 2131362559;
    public static final int transition_transform = 2131362560;
    public static final int triangle = 2131362561;
    /**
     * tw__spinner and tw__web_view use a double underscore and still sit in the single sequence at
     * 2562 and 2563; the form of a name has no effect on its value.
     */
    public static final int tw__spinner = 2131362562;
    public static final int tw__web_view = 2131362563;
    public static final int twitter_connected_text = 2131362564;
    public static final int txt_error = 2131362565;
    public static final int unchecked = 2131362566;
    public static final int undone = 2131362567;
    public static final int uniform = 2131362568;
    public static final int unlabeled = 2131362569;
    public static final int up = 2131362570;
    public static final int url = 2131362571;
    /**
     * value is 2131362573, two above url at 2571.
     */
    public static final int value = 2131362573;
    public static final int values = 2131362574;
    public static final int version = 2131362575;
    public static final int vertical = 2131362576;
    public static final int video = 2131362577;
    public static final int video_layout = 2131362578;
    public static final int videoview = 2131362579;
    public static final int view_offset_helper = 2131362580;
    public static final int visible = 2131362581;
    public static final int webview = 2131362582;
    /**
     * wheel and the four wheel_ constants run 2583 to 2587 consecutively, and widget_background
     * through widget_bg_shadow continue at 2589 to 2593 after one skipped value.
     */
    public static final int wheel = 2131362583;
    public static final int wheel_hour = 2131362584;
    public static final int wheel_minute = 2131362585;
    public static final int wheel_period = 2131362586;
    public static final int wheel_sec = 2131362587;
    public static final int wide = 2131362588;
    public static final int widget_background = 2131362589;
    public static final int widget_bg_back = 2131362590;
    public static final int widget_bg_face = 2131362591;
    public static final int widget_bg_highlight = 2131362592;
    public static final int widget_bg_shadow = 2131362593;
    public static final int wifi_success = 2131362594;
    /**
     * wrap at 2596 skips one after wifi_success at 2594.
     */
    public static final int wrap = 2131362596;
    public static final int wrap_content = 2131362597;
    /**
     * wrap_reverse, at 2131362598, is the largest value in the class and leaves 16,121,049 below
     * Integer.MAX_VALUE, so every value here is a positive 32-bit int and adding more than that
     * margin to one would overflow.
     */
    public static final int wrap_reverse = 2131362598;

}
