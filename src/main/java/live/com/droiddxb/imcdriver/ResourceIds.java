/*
 * Gives symbolic names to fixed int identifiers, so other code can refer to views, layouts and
 * options by name instead of by raw number. Every value sits in the nested IdResources class as a
 * public static final int field. Nothing is computed at run time, nothing changes, and no method
 * is declared, so callers share no mutable state and need no call order. The values run from
 * 2131361792 to 2131362349, each declaration exactly one above the one before it, giving 558
 * distinct numbers. Each field is a compile-time constant, so javac copies its value into every
 * class that reads it; a changed number reaches those callers only when they are recompiled as
 * well.
 */
package live.com.droiddxb.imcdriver;

/**
 * The outer class is final, so it cannot be subclassed. It declares no constructor, so Java
 * supplies an implicit public no-argument one; an instance would hold nothing, because every
 * member is static. Constants are read as ResourceIds.IdResources.NAME, with no object created and
 * no initialisation order to respect.
 */
public final class ResourceIds {

    /**
     * Being a static nested class, IdResources needs no enclosing ResourceIds instance to be used.
     * It is public, so code in any package can reach its fields. Because every field is final and
     * initialised with a literal, the class holds the same values for the whole life of the
     * program, and reading a field never depends on which thread reads it or when.
     */
    public static final class IdResources {

        /**
         * This first value is the base of the sequence: a field's value equals this number plus
         * the count of fields declared before it. Linear, for example, has fourteen fields ahead
         * of it, so it is 2131361792 + 14 = 2131361806. Nothing in the class enforces this
         * pattern; it simply holds for every declaration shown.
         */
        public static final int ALT = 2131361792;
        public static final int Accelerate = 2131361793;
        public static final int AccelerateDecelerate = 2131361794;
        public static final int BreakTimer = 2131361795;
        public static final int CTRL = 2131361796;
        /**
         * Chasis_no and Chassis_no differ by one letter but are separate fields, 2131361797 and
         * 2131361798. A caller that types the other spelling still compiles, because both names
         * exist, and quietly gets the neighbouring value.
         */
        public static final int Chasis_no = 2131361797;
        public static final int Chassis_no = 2131361798;
        public static final int CheckOut = 2131361799;
        public static final int Customer_Name = 2131361800;
        public static final int Customer_Remarks = 2131361801;
        public static final int Decelerate = 2131361802;
        /**
         * Java identifiers are case-sensitive, so Driver_Remarks (2131361803) and driver_Remarks
         * (2131361973) are two unrelated constants 170 apart. The compiler will not flag a mix-up
         * between them.
         */
        public static final int Driver_Remarks = 2131361803;
        public static final int FUNCTION = 2131361804;
        public static final int Fuel_Level = 2131361805;
        public static final int Linear = 2131361806;
        public static final int META = 2131361807;
        /**
         * Pick_up_Location here is 2131361808, while pick_up_Location further down is 2131362146.
         * Only the case of the first letter separates the names, yet the values differ by 338.
         */
        public static final int Pick_up_Location = 2131361808;
        public static final int SHIFT = 2131361809;
        public static final int SYM = 2131361810;
        public static final int ServiceTitle = 2131361811;
        public static final int Service_Name = 2131361812;
        public static final int Service_Type = 2131361813;
        public static final int Service_id = 2131361814;
        public static final int Telephone = 2131361815;
        public static final int Truck_No = 2131361816;
        public static final int Vehicle_Make = 2131361817;
        /**
         * Names with a capital first letter fill the first 26 values, ALT through Vehicle_Make.
         * Lowercase names start here at 2131361792 + 26 = 2131361818. Where a name sits in the
         * table only decides its number; callers refer to it by name, so the position has no other
         * effect.
         */
        public static final int accept = 2131361818;
        /**
         * The trailing digit is just part of the identifier. It is not an index, and no action1 or
         * later field exists in this class to continue a series.
         */
        public static final int action0 = 2131361819;
        public static final int actionBreakList = 2131361820;
        public static final int actionCall = 2131361821;
        public static final int actionProfile = 2131361822;
        public static final int actionSignOut = 2131361823;
        public static final int action_bar = 2131361824;
        public static final int action_bar_activity_content = 2131361825;
        public static final int action_bar_container = 2131361826;
        public static final int action_bar_root = 2131361827;
        public static final int action_bar_spinner = 2131361828;
        public static final int action_bar_subtitle = 2131361829;
        public static final int action_bar_title = 2131361830;
        public static final int action_button = 2131361831;
        public static final int action_container = 2131361832;
        public static final int action_context_bar = 2131361833;
        public static final int action_divider = 2131361834;
        public static final int action_image = 2131361835;
        public static final int action_menu_divider = 2131361836;
        public static final int action_menu_presenter = 2131361837;
        public static final int action_meta_data = 2131361838;
        public static final int action_mode_bar = 2131361839;
        public static final int action_mode_bar_stub = 2131361840;
        public static final int action_mode_close_button = 2131361841;
        public static final int action_summary = 2131361842;
        public static final int action_text = 2131361843;
        public static final int action_text_ripple = 2131361844;
        public static final int actions = 2131361845;
        public static final int activity_chooser_view_content = 2131361846;
        public static final int activity_icon = 2131361847;
        public static final int activity_meta_data = 2131361848;
        public static final int activity_name = 2131361849;
        public static final int activity_parent = 2131361850;
        public static final int activity_time = 2131361851;
        public static final int activity_type = 2131361852;
        /**
         * Every field is a compile-time constant, so each one can be a case label in a switch over
         * an int identifier. No two fields share a value, so any mix of them in one switch
         * compiles without a duplicate-label error. Giving a new field an existing number would
         * break every switch that lists both names.
         */
        public static final int add = 2131361853;
        public static final int addServiceFab = 2131361854;
        public static final int adjust_height = 2131361855;
        public static final int adjust_width = 2131361856;
        public static final int adult_count = 2131361857;
        public static final int ajobs_count = 2131361858;
        /**
         * alert_title (2131361859) and alertTitle (2131361860) are distinct fields that differ
         * only by the underscore and the case of one letter. Code that looks up the title under
         * the wrong spelling gets the adjacent value.
         */
        public static final int alert_title = 2131361859;
        public static final int alertTitle = 2131361860;
        public static final int all = 2131361861;
        public static final int always = 2131361862;
        public static final int anchored = 2131361863;
        public static final int arrow = 2131361864;
        public static final int assignedBy = 2131361865;
        public static final int async = 2131361866;
        public static final int auto = 2131361867;
        public static final int back_arrow = 2131361868;
        public static final int back_button = 2131361869;
        public static final int background = 2131361870;
        public static final int balance = 2131361871;
        public static final int banner_image = 2131361872;
        public static final int battery = 2131361873;
        public static final int beginning = 2131361874;
        public static final int blocking = 2131361875;
        public static final int bottom = 2131361876;
        public static final int bottom_container = 2131361877;
        public static final int bottom_sliding_up_panel = 2131361878;
        public static final int bottom_view = 2131361879;
        public static final int bound_button = 2131361880;
        public static final int breakTitle = 2131361881;
        public static final int break_type = 2131361882;
        public static final int browser_actions_header_text = 2131361883;
        public static final int browser_actions_menu_item_icon = 2131361884;
        public static final int browser_actions_menu_item_text = 2131361885;
        public static final int browser_actions_menu_items = 2131361886;
        public static final int browser_actions_menu_view = 2131361887;
        public static final int btnAssign = 2131361888;
        public static final int btnBreak = 2131361889;
        public static final int btnDelegate = 2131361890;
        public static final int btnDone = 2131361891;
        public static final int btnLayouts = 2131361892;
        public static final int buddies_list = 2131361893;
        public static final int buttonPanel = 2131361894;
        public static final int button_login = 2131361895;
        public static final int button_logout = 2131361896;
        public static final int button_start = 2131361897;
        public static final int cancel_action = 2131361898;
        public static final int cancel_service = 2131361899;
        public static final int card_view = 2131361900;
        public static final int cash_advance = 2131361901;
        public static final int cbServiceNotComplete = 2131361902;
        public static final int center = 2131361903;
        public static final int center_horizontal = 2131361904;
        public static final int center_vertical = 2131361905;
        public static final int checkIN = 2131361906;
        public static final int checkINSign = 2131361907;
        public static final int checkINimage = 2131361908;
        public static final int checkOUTimage = 2131361909;
        public static final int checkOutSubmit = 2131361910;
        public static final int check_out_lt = 2131361911;
        public static final int checkbox = 2131361912;
        /**
         * checkin_customer is a separate constant from signature_pad_checkin_customer
         * (2131362238). Sharing a suffix gives no numeric link between them: the two values are
         * 325 apart.
         */
        public static final int checkin_customer = 2131361913;
        public static final int child_count = 2131361914;
        public static final int chronometer = 2131361915;
        public static final int clear = 2131361916;
        public static final int clip_horizontal = 2131361917;
        public static final int clip_vertical = 2131361918;
        public static final int collapseActionView = 2131361919;
        public static final int collapsed = 2131361920;
        public static final int contact = 2131361921;
        /**
         * container (2131361922) and container2 (2131361923) are adjacent values. No field named
         * container1 exists, so the digit does not count from one.
         */
        public static final int container = 2131361922;
        public static final int container2 = 2131361923;
        public static final int contentPanel = 2131361924;
        public static final int coordinator = 2131361925;
        public static final int costEd = 2131361926;
        public static final int count = 2131361927;
        public static final int custom = 2131361928;
        public static final int customPanel = 2131361929;
        public static final int customer = 2131361930;
        public static final int customer_car_end_km = 2131361931;
        public static final int customer_car_start_km = 2131361932;
        public static final int customer_end_km_lt = 2131361933;
        /**
         * customer_name1 (2131361934) is unrelated in value to Customer_Name (2131361800) or
         * customer (2131361930), although the names overlap.
         */
        public static final int customer_name1 = 2131361934;
        public static final int customer_start_km_lt = 2131361935;
        public static final int customer_title1 = 2131361936;
        public static final int cvActiveJobs = 2131361937;
        public static final int cvAssignedJobs = 2131361938;
        public static final int cvCheckOut = 2131361939;
        public static final int cvDriversOnService = 2131361940;
        public static final int cvFreeDrivers = 2131361941;
        public static final int cvGarages = 2131361942;
        public static final int cvHistory = 2131361943;
        public static final int cvLaterJobs = 2131361944;
        public static final int cvManageFleet = 2131361945;
        public static final int dark = 2131361946;
        public static final int dataBinding = 2131361947;
        public static final int date = 2131361948;
        public static final int dateContainer = 2131361949;
        public static final int dateIcon = 2131361950;
        public static final int dd = 2131361951;
        public static final int decor_content_parent = 2131361952;
        public static final int default_activity_button = 2131361953;
        public static final int delegateLayout = 2131361954;
        public static final int deny = 2131361955;
        public static final int dept_charges = 2131361956;
        public static final int desc = 2131361957;
        public static final int description = 2131361958;
        public static final int design_bottom_sheet = 2131361959;
        public static final int design_menu_item_action_area = 2131361960;
        public static final int design_menu_item_action_area_stub = 2131361961;
        public static final int design_menu_item_text = 2131361962;
        public static final int design_navigation_view = 2131361963;
        public static final int disableHome = 2131361964;
        public static final int dispatch_time = 2131361965;
        public static final int divider_view = 2131361966;
        public static final int doubleRipple = 2131361967;
        public static final int driverContact = 2131361968;
        public static final int driverIds = 2131361969;
        public static final int driverImage = 2131361970;
        public static final int driverListLt = 2131361971;
        /**
         * driverName (2131361972) and driver_name (2131361977) are distinct constants five apart.
         * driverContact (2131361968) and driver_contact (2131361974) form a similar pair, so
         * choosing a spelling decides which identifier a caller receives.
         */
        public static final int driverName = 2131361972;
        public static final int driver_Remarks = 2131361973;
        public static final int driver_contact = 2131361974;
        public static final int driver_email = 2131361975;
        public static final int driver_list = 2131361976;
        public static final int driver_name = 2131361977;
        public static final int driving_license = 2131361978;
        /**
         * The six dropImage fields are contiguous: dropImageN equals dropImage1 + N − 1, so
         * dropImage4 = 2131361979 + 3 = 2131361982 and dropImage6 = 2131361984. Arithmetic of that
         * kind holds only while the block stays unbroken; a field inserted between them would
         * shift every later number.
         */
        public static final int dropImage1 = 2131361979;
        public static final int dropImage2 = 2131361980;
        public static final int dropImage3 = 2131361981;
        public static final int dropImage4 = 2131361982;
        public static final int dropImage5 = 2131361983;
        public static final int dropImage6 = 2131361984;
        public static final int drop_Location_title = 2131361985;
        public static final int drop_off_Location = 2131361986;
        public static final int duration = 2131361987;
        public static final int eMail = 2131361988;
        public static final int edNotCompleteReason = 2131361989;
        public static final int edSearch = 2131361990;
        public static final int edit_query = 2131361991;
        public static final int emirate_code = 2131361992;
        public static final int empty_button = 2131361993;
        public static final int end = 2131361994;
        /**
         * endKm, endTime and end_time sit two or three apart (2131361995, 2131361996, 2131361998),
         * with end_padder between the last two. endTime and end_time are separate identifiers that
         * differ only in spelling style.
         */
        public static final int endKm = 2131361995;
        public static final int endTime = 2131361996;
        public static final int end_padder = 2131361997;
        public static final int end_time = 2131361998;
        public static final int enterAlways = 2131361999;
        public static final int enterAlwaysCollapsed = 2131362000;
        public static final int eraList = 2131362001;
        public static final int error_description = 2131362002;
        public static final int error_icon = 2131362003;
        public static final int error_meta_data = 2131362004;
        public static final int error_type = 2131362005;
        public static final int exitUntilCollapsed = 2131362006;
        public static final int expand = 2131362007;
        public static final int expand_activities_button = 2131362008;
        public static final int expand_view = 2131362009;
        public static final int expanded = 2131362010;
        public static final int expanded_menu = 2131362011;
        public static final int fill = 2131362012;
        public static final int fill_horizontal = 2131362013;
        public static final int fill_vertical = 2131362014;
        public static final int fines = 2131362015;
        public static final int fixed = 2131362016;
        public static final int fleet_toolbar = 2131362017;
        public static final int flightTitle = 2131362018;
        public static final int flight_container = 2131362019;
        public static final int flight_no = 2131362020;
        public static final int flight_time = 2131362021;
        public static final int forever = 2131362022;
        public static final int form_one_fragment = 2131362023;
        public static final int fuelTypeEd = 2131362024;
        public static final int garages_count = 2131362025;
        public static final int ghost_view = 2131362026;
        public static final int handed_by_customer_Name = 2131362027;
        public static final int handed_to_customer_Name = 2131362028;
        public static final int handed_to_lt = 2131362029;
        public static final int header = 2131362030;
        public static final int header_icon = 2131362031;
        public static final int header_text = 2131362032;
        public static final int hh = 2131362033;
        public static final int hidden = 2131362034;
        public static final int history_count = 2131362035;
        public static final int home = 2131362036;
        public static final int homeAsUp = 2131362037;
        public static final int horizontal = 2131362038;
        public static final int hybrid = 2131362039;
        public static final int icon = 2131362040;
        public static final int icon_group = 2131362041;
        public static final int icon_only = 2131362042;
        public static final int ifRoom = 2131362043;
        public static final int image = 2131362044;
        public static final int imc_charge = 2131362045;
        public static final int imgvCross = 2131362046;
        public static final int imgvZoom = 2131362047;
        /**
         * inKm (2131362048), inTime (2131362049) and inTimeTitle (2131362050) are consecutive. km,
         * further on, is a separate constant, 2131362067.
         */
        public static final int inKm = 2131362048;
        public static final int inTime = 2131362049;
        public static final int inTimeTitle = 2131362050;
        public static final int infent_count = 2131362051;
        public static final int info = 2131362052;
        public static final int info_box_item = 2131362053;
        public static final int info_box_item_description = 2131362054;
        public static final int info_box_item_extra_detail = 2131362055;
        public static final int info_box_item_title = 2131362056;
        public static final int info_box_item_title_icon = 2131362057;
        public static final int info_items = 2131362058;
        public static final int inspection_fees = 2131362059;
        public static final int italic = 2131362060;
        public static final int item_checkbox = 2131362061;
        public static final int item_place_desc = 2131362062;
        public static final int item_place_icon = 2131362063;
        public static final int item_place_title = 2131362064;
        public static final int item_touch_helper_previous_elevation = 2131362065;
        public static final int jobs_lt = 2131362066;
        public static final int km = 2131362067;
        public static final int lJobs_count = 2131362068;
        public static final int largeLabel = 2131362069;
        public static final int left = 2131362070;
        public static final int left_arrow = 2131362071;
        public static final int light = 2131362072;
        public static final int line1 = 2131362073;
        public static final int line3 = 2131362074;
        public static final int listMode = 2131362075;
        public static final int list_item = 2131362076;
        public static final int ll1 = 2131362077;
        public static final int llCheckOutCostItems = 2131362078;
        public static final int llChekINIMage = 2131362079;
        public static final int llClientType = 2131362080;
        public static final int llCustomerSignHolder = 2131362081;
        public static final int llDeliver = 2131362082;
        public static final int llDriverRemark = 2131362083;
        public static final int llDropImages = 2131362084;
        /**
         * The field name is used exactly as declared, including its spelling. A caller must match
         * it character for character, because no differently spelled alias exists.
         */
        public static final int llHandOverSignontainer = 2131362085;
        public static final int llNoOfAdult = 2131362086;
        public static final int llNoOfChild = 2131362087;
        public static final int llNoOfInfant = 2131362088;
        public static final int llPickUpImages = 2131362089;
        public static final int llReceive = 2131362090;
        public static final int llRepresentativeHolder = 2131362091;
        public static final int llSpinnerContainer = 2131362092;
        public static final int llTrip = 2131362093;
        public static final int llVehicleDetailContainer = 2131362094;
        public static final int llservice_category = 2131362095;
        public static final int mainView = 2131362096;
        public static final int main_card_view = 2131362097;
        public static final int main_view = 2131362098;
        public static final int map = 2131362099;
        public static final int masked = 2131362100;
        public static final int media_actions = 2131362101;
        public static final int message = 2131362102;
        public static final int middle = 2131362103;
        public static final int mini = 2131362104;
        public static final int mm = 2131362105;
        public static final int model = 2131362106;
        public static final int month = 2131362107;
        public static final int multiply = 2131362108;
        public static final int name = 2131362109;
        public static final int navigation_header_container = 2131362110;
        public static final int never = 2131362111;
        public static final int noItem = 2131362112;
        public static final int none = 2131362113;
        public static final int normal = 2131362114;
        public static final int notification_background = 2131362115;
        public static final int notification_main_column = 2131362116;
        public static final int notification_main_column_container = 2131362117;
        /**
         * numTyresEd, num_tyres_label and num_tyres_tv take three consecutive values, 2131362118
         * to 2131362120. The odo_meter, position_tyre and reason groups that follow show the same
         * pattern, except that odooMeterEd (2131362125) lands after its label and tv fields rather
         * than before them.
         */
        public static final int numTyresEd = 2131362118;
        public static final int num_tyres_label = 2131362119;
        public static final int num_tyres_tv = 2131362120;
        public static final int numberPlates2 = 2131362121;
        public static final int number_of_people = 2131362122;
        public static final int odo_meter_label = 2131362123;
        public static final int odo_meter_tv = 2131362124;
        public static final int odooMeterEd = 2131362125;
        /**
         * Despite the name, this field is only an int (2131362126). It holds no listener object
         * and registers nothing. The same applies to onDateChanged and textWatcher.
         */
        public static final int onAttachStateChangeListener = 2131362126;
        public static final int onDateChanged = 2131362127;
        public static final int open_placeline = 2131362128;
        public static final int other = 2131362129;
        public static final int others = 2131362130;
        public static final int others_charges_detial = 2131362131;
        public static final int pager = 2131362132;
        public static final int parallax = 2131362133;
        public static final int parent = 2131362134;
        public static final int parentPanel = 2131362135;
        public static final int parent_matrix = 2131362136;
        public static final int password = 2131362137;
        public static final int performanceEd = 2131362138;
        /**
         * pickUpImage1 to pickUpImage6 are contiguous, 2131362139 to 2131362144, so pickUpImageN =
         * 2131362139 + N − 1. pickUpImage3, for example, is 2131362141. This mirrors the dropImage
         * block, whose values sit exactly 160 lower, position for position.
         */
        public static final int pickUpImage1 = 2131362139;
        public static final int pickUpImage2 = 2131362140;
        public static final int pickUpImage3 = 2131362141;
        public static final int pickUpImage4 = 2131362142;
        public static final int pickUpImage5 = 2131362143;
        public static final int pickUpImage6 = 2131362144;
        public static final int pick_Location_title = 2131362145;
        public static final int pick_up_Location = 2131362146;
        public static final int pin = 2131362147;
        public static final int placeDetailEd = 2131362148;
        public static final int place_autocomplete_clear_button = 2131362149;
        public static final int place_autocomplete_powered_by_google = 2131362150;
        public static final int place_autocomplete_prediction_primary_text = 2131362151;
        public static final int place_autocomplete_prediction_secondary_text = 2131362152;
        public static final int place_autocomplete_progress = 2131362153;
        public static final int place_autocomplete_search_button = 2131362154;
        public static final int place_autocomplete_search_input = 2131362155;
        public static final int place_autocomplete_separator = 2131362156;
        public static final int place_detail_label = 2131362157;
        public static final int place_detail_tv = 2131362158;
        public static final int place_name = 2131362159;
        public static final int placeline_action = 2131362160;
        public static final int placeline_circle = 2131362161;
        public static final int placeline_ellipse = 2131362162;
        public static final int placeline_error = 2131362163;
        public static final int placeline_line = 2131362164;
        public static final int placeline_recycler_view = 2131362165;
        public static final int positionTyreEd = 2131362166;
        public static final int position_tyre_label = 2131362167;
        public static final int position_tyre_tv = 2131362168;
        public static final int progress_bar = 2131362169;
        public static final int progress_circular = 2131362170;
        public static final int progress_horizontal = 2131362171;
        public static final int quantityEd = 2131362172;
        public static final int radio = 2131362173;
        public static final int reach = 2131362174;
        public static final int reasonEd = 2131362175;
        public static final int reason_label = 2131362176;
        public static final int reason_tv = 2131362177;
        public static final int receiveSubmit = 2131362178;
        public static final int rectangle = 2131362179;
        public static final int recycler_view_summary_layout = 2131362180;
        public static final int regType = 2131362181;
        public static final int reg_no = 2131362182;
        public static final int repairEd = 2131362183;
        public static final int representative_name = 2131362184;
        public static final int reqType = 2131362185;
        public static final int required_time = 2131362186;
        public static final int right = 2131362187;
        public static final int right_arrow = 2131362188;
        public static final int right_icon = 2131362189;
        public static final int right_side = 2131362190;
        public static final int rlFuelChange = 2131362191;
        public static final int rlInseptcation = 2131362192;
        public static final int rlProfileImageContainer = 2131362193;
        public static final int rlRegistration = 2131362194;
        public static final int rlRepair = 2131362195;
        public static final int rlTyreChange = 2131362196;
        public static final int roundShape = 2131362197;
        /**
         * rvCheckItems (2131362198) and rvCheckItems1 (2131362199) are adjacent but independent.
         * Either can be used without the other, and the suffix carries no meaning for the value.
         */
        public static final int rvCheckItems = 2131362198;
        public static final int rvCheckItems1 = 2131362199;
        public static final int satellite = 2131362200;
        public static final int save_image_matrix = 2131362201;
        public static final int save_non_transition_alpha = 2131362202;
        public static final int save_scale_type = 2131362203;
        public static final int screen = 2131362204;
        public static final int scroll = 2131362205;
        public static final int scrollIndicatorDown = 2131362206;
        public static final int scrollIndicatorUp = 2131362207;
        public static final int scrollView = 2131362208;
        public static final int scrollable = 2131362209;
        public static final int searchView = 2131362210;
        public static final int search_badge = 2131362211;
        public static final int search_bar = 2131362212;
        public static final int search_button = 2131362213;
        public static final int search_close_btn = 2131362214;
        public static final int search_edit_frame = 2131362215;
        public static final int search_edit_text = 2131362216;
        public static final int search_go_btn = 2131362217;
        public static final int search_mag_icon = 2131362218;
        public static final int search_plate = 2131362219;
        public static final int search_src_text = 2131362220;
        public static final int search_top_bar = 2131362221;
        public static final int search_voice_btn = 2131362222;
        public static final int select_dialog_listview = 2131362223;
        public static final int service = 2131362224;
        public static final int service_category = 2131362225;
        public static final int service_date = 2131362226;
        public static final int service_title = 2131362227;
        public static final int setting = 2131362228;
        public static final int shimmer_layout = 2131362229;
        public static final int shimmer_user_name = 2131362230;
        public static final int shimmer_user_profile_image = 2131362231;
        public static final int shimmer_user_status = 2131362232;
        public static final int shortcut = 2131362233;
        public static final int showCustom = 2131362234;
        public static final int showHome = 2131362235;
        public static final int showTitle = 2131362236;
        /**
         * Most pad fields are followed directly by a matching _clear field one higher:
         * signature_pad_driver 2131362247 is followed by signature_pad_driver_clear 2131362248.
         * The exception is signature_pad_checkout (2131362241), whose _clear field is 2131362244,
         * three higher, because the checkout12 pair sits between them. Code that computes a clear
         * identifier as pad + 1 would therefore pick up signature_pad_checkout12 for that pad.
         */
        public static final int signature_driver = 2131362237;
        public static final int signature_pad_checkin_customer = 2131362238;
        public static final int signature_pad_checkin_customer_clear = 2131362239;
        public static final int signature_pad_checkin_imgae = 2131362240;
        public static final int signature_pad_checkout = 2131362241;
        public static final int signature_pad_checkout12 = 2131362242;
        public static final int signature_pad_checkout12_clear = 2131362243;
        public static final int signature_pad_checkout_clear = 2131362244;
        public static final int signature_pad_checkout_customer = 2131362245;
        public static final int signature_pad_checkout_customer_clear = 2131362246;
        public static final int signature_pad_driver = 2131362247;
        public static final int signature_pad_driver_clear = 2131362248;
        public static final int signature_pad_receive = 2131362249;
        public static final int signature_pad_receive_clear = 2131362250;
        public static final int simpleRipple = 2131362251;
        public static final int smallLabel = 2131362252;
        public static final int snackbar_action = 2131362253;
        public static final int snackbar_text = 2131362254;
        public static final int snap = 2131362255;
        public static final int spacer = 2131362256;
        public static final int split_action_bar = 2131362257;
        public static final int src_atop = 2131362258;
        public static final int src_in = 2131362259;
        public static final int src_over = 2131362260;
        public static final int standard = 2131362261;
        public static final int start = 2131362262;
        /**
         * startKm, startTime and start_time take 2131362263 to 2131362265. startTime and
         * start_time are different constants, so the spelling chosen decides the value.
         */
        public static final int startKm = 2131362263;
        public static final int startTime = 2131362264;
        public static final int start_time = 2131362265;
        public static final int status = 2131362266;
        public static final int status_bar_latest_event_content = 2131362267;
        public static final int status_strip = 2131362268;
        /**
         * The step fields are ordered by name, not by step: step_four is 2131362269, step_one
         * 2131362270, step_three 2131362271 and step_two 2131362272. Comparing their values
         * therefore does not give step order, and code that needs a sequence has to list them
         * explicitly.
         */
        public static final int step_four_tv = 2131362269;
        public static final int step_one_tv = 2131362270;
        public static final int step_three_tv = 2131362271;
        public static final int step_two_tv = 2131362272;
        public static final int stopTime = 2131362273;
        public static final int submenuarrow = 2131362274;
        public static final int submit = 2131362275;
        public static final int submit_area = 2131362276;
        public static final int suggestion_recycler_view = 2131362277;
        public static final int summary_recycler_view = 2131362278;
        public static final int summary_title = 2131362279;
        public static final int swipeERA = 2131362280;
        public static final int tabMode = 2131362281;
        public static final int tag_transition_group = 2131362282;
        public static final int taken_time = 2131362283;
        public static final int terrain = 2131362284;
        public static final int text = 2131362285;
        public static final int text2 = 2131362286;
        public static final int textSpacerNoButtons = 2131362287;
        public static final int textSpacerNoTitle = 2131362288;
        /**
         * textView (2131362289) and textView3 (2131362290) are adjacent. No textView2 exists, so
         * the digit marks no position in a series.
         */
        public static final int textView = 2131362289;
        public static final int textView3 = 2131362290;
        public static final int textWatcher = 2131362291;
        public static final int text_input_password_toggle = 2131362292;
        public static final int textinput_counter = 2131362293;
        public static final int textinput_error = 2131362294;
        public static final int time = 2131362295;
        public static final int timeIcon = 2131362296;
        public static final int time_layout = 2131362297;
        public static final int title = 2131362298;
        public static final int titleDividerNoCustom = 2131362299;
        public static final int title_icon = 2131362300;
        public static final int title_layout = 2131362301;
        public static final int title_template = 2131362302;
        public static final int toolbar = 2131362303;
        public static final int top = 2131362304;
        public static final int topPanel = 2131362305;
        public static final int top_button = 2131362306;
        public static final int total = 2131362307;
        public static final int totalPriceEd = 2131362308;
        public static final int touch_outside = 2131362309;
        public static final int tracked_by_text = 2131362310;
        public static final int transition_current_scene = 2131362311;
        public static final int transition_layout_save = 2131362312;
        public static final int transition_position = 2131362313;
        public static final int transition_scene_layoutid_cache = 2131362314;
        public static final int transition_transform = 2131362315;
        /**
         * tripNo (2131362316) and trip_sheet_form_fragment (2131362317) are consecutive only
         * because of their names; the numbers imply no link between them.
         */
        public static final int tripNo = 2131362316;
        public static final int trip_sheet_form_fragment = 2131362317;
        public static final int tvAssignedJobs = 2131362318;
        public static final int tvDropImageTitle = 2131362319;
        public static final int tvOk = 2131362320;
        public static final int tvOnServices = 2131362321;
        public static final int tvPickUpImageTitle = 2131362322;
        public static final int tv_clientType = 2131362323;
        public static final int tv_spinner_Item = 2131362324;
        public static final int tvnoOfFreeDrivers = 2131362325;
        public static final int type = 2131362326;
        public static final int uniform = 2131362327;
        public static final int up = 2131362328;
        public static final int useLogo = 2131362329;
        public static final int user_action = 2131362330;
        public static final int user_name = 2131362331;
        public static final int user_profile_image = 2131362332;
        public static final int user_status = 2131362333;
        public static final int username = 2131362334;
        public static final int vehicleInsepacton = 2131362335;
        public static final int vehicleRegistration = 2131362336;
        public static final int vehicleTitle = 2131362337;
        public static final int vehicle_km = 2131362338;
        public static final int vehicle_make = 2131362339;
        /**
         * vehicle_make (2131362339) and Vehicle_Make (2131361817) are distinct despite sharing the
         * same letters, 522 apart. The vehicle_ group from vehicle_km to vehicle_plate_number is
         * contiguous, 2131362338 to 2131362342.
         */
        public static final int vehicle_model = 2131362340;
        public static final int vehicle_name = 2131362341;
        public static final int vehicle_plate_number = 2131362342;
        public static final int vertical = 2131362343;
        public static final int view_offset_helper = 2131362344;
        public static final int visible = 2131362345;
        public static final int wide = 2131362346;
        public static final int withText = 2131362347;
        public static final int wrap_content = 2131362348;
        /**
         * This last value closes the sequence at 2131362349, 557 above the base. It is still
         * 16121298 below Integer.MAX_VALUE (2147483647), so every value is positive and fits an
         * int without overflow. Any field added after it would continue upward from here if the
         * one-per-declaration pattern is kept.
         */
        public static final int year = 2131362349;
    }
}
