/*
 * Holds the int and String constants the mobile code shares: status and type codes written as
 * strings, service and method names, log function codes with display labels, and base addresses
 * for the server, file transfer and user images. Every field of an interface is implicitly public,
 * static and final, and each one here is a compile-time constant, so classes that read it copy the
 * value in when compiled; changing a value means recompiling every class that uses it. Several
 * groups reuse the same string under different names, so a value alone does not tell which
 * constant it came from.
 */
package com.synerex.mobile.constant;

/**
 * Has no methods. A class can implement it to use the names without qualification, or refer to
 * them as IWebParams.NAME. Nothing here checks values, so code within one group should not be
 * assumed to be distinct, contiguous or declared in numeric order.
 */
public interface IWebParams {

    /**
     * The only int besides MAX_INT_SIZE, so it can go straight into arithmetic without parsing;
     * for example, four full pages hold 25 * 4 = 100 items.
     */
    int PAGE_SIZE = 25;
    /**
     * Equals 2147483647. Any int addition to it wraps around, so MAX_INT_SIZE + 1 gives
     * -2147483648; sums or products that include it must be computed in long to stay positive.
     */
    int MAX_INT_SIZE = Integer.MAX_VALUE;
    /**
     * The MESSAGE_TYPE_ codes are split into two runs: "0" to "4" here, and "5" to "7" after the
     * TYPE_DEFAULT_ block. The complete set from "0" to "7" therefore has to be read from both
     * places. They are strings, so compare them with equals rather than by number.
     */
    String MESSAGE_TYPE_ALL = "0";
    String MESSAGE_TYPE_NOTICE = "1";
    String MESSAGE_TYPE_VOTE = "2";
    String MESSAGE_TYPE_ACTIVITY = "3";
    String MESSAGE_TYPE_TASK = "4";
    /**
     * A separate run from "1" to "9" that overlaps the MESSAGE_TYPE_ values. For example,
     * TYPE_DEFAULT_LEAVE_APPROVENAME and MESSAGE_TYPE_NOTICE are both "1", so a received code only
     * has a meaning once you know which group it belongs to.
     */
    String TYPE_DEFAULT_LEAVE_APPROVENAME = "1";
    String TYPE_DEFAULT_OUT_REGISTER = "2";
    String TYPE_DEFAULT_ACCESSION_AUDIT = "3";
    String TYPE_DEFAULT_DISMISSION_AUDIT = "4";
    String TYPE_DEFAULT_FLOW_AUDIT = "5";
    String TYPE_DEFAULT_WEEKCONTENT_COMMIT = "6";
    String TYPE_DEFAULT_WORKHAND_DONE = "7";
    String TYPE_DEFAULT_POSITION_SHARE_COMMIT = "8";
    String TYPE_DEFAULT_WAIQIN_RECORD_COMMIT = "9";
    /**
     * Continues the MESSAGE_TYPE_ run after the TYPE_DEFAULT_ block. MESSAGE_TYPE_TRANSMIT holds
     * "5", the same string as TYPE_DEFAULT_FLOW_AUDIT.
     */
    String MESSAGE_TYPE_TRANSMIT = "5";
    String MESSAGE_TYPE_PERSONAL = "6";
    String MESSAGE_TYPE_COMPANY_NOTICE = "7";
    String MESSAGE_TYPE_DYNAMIC = "";


    /**
     * Search scope codes "0" to "3". As with MESSAGE_TYPE_ALL, the "0" value is the all-scope
     * code.
     */
    String SEARCH_TYPE_ALL = "0";
    String SEARCH_TYPE_TASK = "1";
    String SEARCH_TYPE_PROJECT = "2";
    String SEARCH_TYPE_DOC = "3";


    /**
     * Three small vote code groups follow. VOTED_STATUS_ uses "0" and "1", while VOTE_SELECT_ and
     * VOTE_STATUS_ both start at "1", so "1" appears in all three groups with a different meaning
     * in each.
     */
    String VOTED_STATUS_NOT = "0";
    String VOTED_STATUS_OK = "1";

    String VOTE_SELECT_SINGLE = "1";
    String VOTE_SELECT_MULTI = "2";

    String VOTE_STATUS_PROCESSING = "1";
    String VOTE_STATUS_FINISH = "2";


    /**
     * Task type codes are declared out of numeric order: 0, 3, 5, 6, 1, 2, 4, 0. TASKTYPE_ALL and
     * TASKTYPE_PROJECT are both "0". A switch over these strings can therefore list only one of
     * the two as a case label, because duplicate case labels do not compile.
     */
    String TASKTYPE_ALL = "0";
    String TASKTYPE_CREATE = "3";
    String TASKTYPE_FINISH = "5";
    String TASKTYPE_NOTFINISH = "6";
    String TASKTYPE_RESPONS = "1";
    String TASKTYPE_TAKEPARTS = "2";
    String TASKTYPE_SHOUCHANG = "4";
    String TASKTYPE_PROJECT = "0";


    /*
        0常规  1处理中  2 已完成
    */
    String EVENT_STATUS_NOT_APPLY = "0";
    /**
     * EVENT_STATUS_APPLY and EVENT_STATUS_PROCESSING hold the same string "1". A switch can take
     * only one of them as a case label, and an equals test against either one also matches the
     * other.
     */
    String EVENT_STATUS_APPLY = "1";
    String EVENT_STATUS_FINISH = "2";
    String EVENT_STATUS_PROCESSING = "1";

    /**
     * A two-value flag written as strings. Turning a received value into a boolean for sharing
     * comes down to "1".equals(value); any other string, including null, gives false.
     */
    String SHARE_DOCUMENT_STATUS = "1";
    String CANCEL_DOCUMENT_STATUS = "0";

    /**
     * Uses the same "1" and "2" as VOTE_STATUS_PROCESSING and VOTE_STATUS_FINISH, but it is a
     * separate group.
     */
    String TASK_STATUS_PROCESSING = "1";
    String TASK_STATUS_FINISH = "2";
    /**
     * Approval outcome codes run from "1" to "3" with no "0". A zero or a missing value matches
     * none of the three.
     */
    String LEAVE_SHENPI_APPROVE = "1";
    String LEAVE_SHENPI_REJECT = "2";
    String LEAVE_SHENPI_READY = "3";
    /**
     * Declared out of order: THING "2", BAD "1", PREGENT "4", MARRY "3". Sorted by value, the
     * order is BAD, THING, MARRY, PREGENT, so code that relies on ascending codes cannot follow
     * the declaration order.
     */
    String LEAVE_TYPE_THING = "2";
    String LEAVE_TYPE_BAD = "1";
    String LEAVE_TYPE_PREGENT = "4";
    String LEAVE_TYPE_MARRY = "3";
    /**
     * A different group from LEAVE_TYPE_ just above. The two prefixes differ by a single letter,
     * and both groups use "1" as their first value, so it is easy to pick the wrong constant.
     */
    String LEAVES_TYPE_PERSON = "1";
    String LEAVES_TYPE_APPROVAL = "2";
    String LEAVES_TYPE_COPYTO = "3";



    /**
     * From here on, most strings are service or method names. Names ending in Service or
     * SearchService sit next to the lower-camel method names of the same topic. Method strings
     * such as "delete", "detail", "edit" and "objectList" recur across many topics.
     */
    String SERVICE_METHOD_LEAVESLIST = "leaveList";
    String SERVICE_TYPE_LEAVES = "LeaveService";
    String SERVICE_TYPE_SEARCH = "LeaveSearchService";
    String SERVICE_TYPE_EVENT_SEARCH_ACTION = "ActivitySearchService";
    String SERVICE_TYPE_EVENT_INFO = "ActivityService";
    /**
     * Base address with an explicit port and no trailing slash, so any path joined to it must
     * start with "/". UPDATE_VERSION repeats this host and port as a full literal rather than
     * building on WEB_BASE, so moving the server means editing both constants.
     */
    String WEB_BASE = "http://www.app-server.example:12544";

    String GOOUT_SEARCHSERVICE_TYPE = "OutSearchService";
    String GOOUT_SEARCHSERVICE_METHOD = "outList";
    String NOTICE_SERVICE_TYPE = "NoticeService";
    String NOTICE_SERVICE_METHOD = "notice";
    String NOTEFILE_SERVICE_METHOD = "noteFile";
    String GOOUT_SERVICE_TYPE = "OutAttendanceService";
    String GOOUT_SERVICE_METHOD = "outAttendance";
    String NOTE_SERVICE_TYPE = "NoteService";
    String NOTE_SERVICE_METHOD = "note";
    String NOTE_SEARCHSERVICE_TYPE = "NoteSearchService";
    String NOTE_SEARCHSERVICE_METHOD = "noteList";
    String NOTE_DELETESERVICE_METHOD = "delete";
    String NOTE_SEARCHDETAILSERVICE_METHOD = "noteDetail";
    String GOOUT_DETAILSERVICE_METHOD = "outDetail";
    String GOOUT_EXPORTSEARCHSERVICE_METHOD = "outExport";

    String LOCATION_EDIT_METHOD = "edit";
    String LOCATION_UPLOAD_METHOD = "location";
    String LOCATION_USERLIST_METHOD = "getUserLocationList";
    String LOCATION_SHAREUSER_TODAY_METHOD = "viewShareUserTodayList";
    String LOCATION_LOOKUSER_METHOD = "locationUser";
    String LOCATION_SHAREPEOPLE_METHOD = "viewShareUserList";
    String LOCATION_HISTORY_RECORD_METHOD = "historyRecordsList";
    String LOCATION_SEARCH_DETAIL_METHOD = "detail";

    /**
     * These two hold the same strings as SERVICE_TYPE_SEARCH and SERVICE_TYPE_LEAVES.
     * SERVICE_SEARCH_LEAVESLIST repeats "LeaveSearchService" once more further down. Each is its
     * own constant, so editing one does not change the others.
     */
    String SERVICE_TYPE_LEAVESSTYLES = "LeaveSearchService";
    String SERVICE_TYPE_CREATESTYLE = "LeaveService";
    /**
     * Flow template names come as two service strings, each followed by its own method strings.
     * The search service carries a list method and a check method, and the add service carries a
     * single method.
     */
    String SERVICE_TYPE_FLOW_SERCICE = "flowTemplateResComSearchService";
    String SERVICE_TYPE_FLOW_METHOD = "flowTemplateResList";
    String SERVICE_TYPE_FLOW_CHECK_METHOD = "checkFlowTemplateRes";
    String SERVICE_TYPE_FLOWADD_SERCICE = "flowTemplateResService";
    String SERVICE_TYPE_FLOWADD_METHOD = "flowTemplateRes";

    String SERVICE_TYPE_MODULE_SERCICE = "flowTemplateComSearchService";
    String SERVICE_TYPE_MODULE_METHOD = "flowTemplateList";
    String SERVICE_TYPE_MODULE_DETAIL_METHOD = "flowTemplateDetail";
    /**
     * Declared among the module names, apart from the other FLOWADD constants. Its value still
     * begins with "flowTemplateRes", like the method strings of those constants.
     */
    String SERVICE_TYPE_FLOWADD_DETAIL_METHOD = "flowTemplateResDetail";

    /**
     * SERVICE_TYPE_LOCATION and SERVICE_TYPE_LOCATION_SEARCH_SERCICE are the same string, so
     * either name yields "LocationSearchService".
     */
    String SERVICE_TYPE_LOCATION = "LocationSearchService";
    String SERVICE_TYPE_LOCATION_SEARCH_SERCICE = "LocationSearchService";
    String SERVICE_TYPE_LOCATION_SERCICE = "LocationService";

    String SERVICE_TYPE_EMPLOYMENT = "EmploymentService";
    String SERVICE_TYPE_DEFAULT_LEADER = "GetDefaultLeaderSearchService";

    String METHOD_TYPE_DEFAULT_LEADER = "getDefaultLeader";
    String SERVICE_TYPE_SEARCH_EMPLOYMENT = "EmploymentSearchService";
    String SERVICE_TYPE_LEAVE_EMPLOYMENT_DETAIL = "leaveDetail";
    String SERVICE_TYPE_EMPLOYMENT_COMMIT_LIST = "myList";
    String SERVICE_TYPE_ACCESSION_EMPLOYMENT_DETAIL = "probationDetail";
    String SERVICE_TYPE_HR_AUDIT_LEAVE_METHOD = "hrLeaveStatus";
    String SERVICE_TYPE_HR_AUDIT_ACCESSION_METHOD = "status";
    String SERVICE_TYPE_EMPLOYMENT_LEAVE_METHOD = "leave";
    String SERVICE_TYPE_EMPLOYMENT_PROBATION_METHOD = "probation";
    /**
     * Declared as 3, 1, 2. Sorted by value, the order is committed, pass, not pass.
     */
    String EMPLOYMENT_STATE_NOTPASS = "3";
    String EMPLOYMENT_STATE_COMMITTED = "1";
    String EMPLOYMENT_STATE_PASS = "2";
    String SERVICE_TYPE_CHIEF_AUDIT_LEAVE_METHOD = "auditLeaveStatus";
    /**
     * 审批，离职用
     */
    String AUDITUSER = "1";
    /**
     * AUDITUSER and HR form a two-value role code, "1" and "2". These are the same strings as
     * LEAVE_SHENPI_APPROVE and LEAVE_SHENPI_REJECT, but the groups are unrelated.
     */
    String HR = "2";


    //用户
    String SERVICE_TYPE_METHOD_REGISTERE = "signIn";
    String SERVICE_TYPE_METHOD_LOGIN = "login";
    String SERVICE_TYPE_METHOD_FORGETPASS = "forgetPwd";
    String SERVICE_TYPE_METHOD_VERSION = "getVersionNum";
    String SERVICE_TYPE_METHOD_VERIFYCODE = "getCaptcha";
    String SERVICE_TYPE_RETROACTION_METHOD = "suggestion";




    String SERVICE_TYPE_QIANDAO_RECORD = "PersonalSignSearchService";
   //最新每种签到的最新打卡时间
    String SERVICE_TYPE_QIANDAO_SIGNRECORDTITLE = "signTodayRecord";
    String SERVICE_TYPE_QIANDAO_TITLE_METHOD_RECORD = "signRecordTitle";
    //每次每一种签到记录
    String SERVICE_TYPE_QIANDAO_METHOD_NUM = "signnum";
    String SERVICE_TYPE_QIANDAO_METHOD_RECORD = "signRecord";
    //每月有签到记录的日期
    String SERVICE_TYPE_QIANDAO_METHOD_RECORD_MONTH = "signRecordMonth";
    //每日签到记录
    String SERVICE_TYPE_QIANDAO_METHOD_RECORD_DAY = "signRecordDay";
    String SERVICE_TYPE_QIANDAO_IMAGE_METHOD_RECORD = "signRecordFile";


    String SERVICE_MOTHED_NEWDYMIC_SEARCH = "newMessage";
    String SERVICE_TYPE_UNREAD_METHOD = "unread";
    String SERVICE_TYPE_READMSG_METHOD = "readMsg";
    String SERVICE_TYPE_ALL_TOPIC_METHOD = "allDynamicList";
    String SERVICE_TYPE_PUSHMSGSERVICE = "PushMsgService";

    String SERVICE_TYPE_MESSAGE_READALL_METHOD = "allread";

    //日志统计
    String SERVICE_TYPE_LOG_ACTION = "UserActionLogService";
    String SERVICE_TYPE_LOG_METHOD = "userActionLog";

    /**
     * Each function code is a zero-padded two-digit string, followed by its display label in the
     * _NAME constant. The codes run from "01" to "13" with no gaps. Parsing "09" to an int gives
     * 9, and writing 9 back without padding gives "9", which does not equal
     * LOG_FUNCTION_TASK_COLLECT.
     */
    String LOG_FUNCTION_ENTER_DYNAMIC = "01";
    String LOG_FUNCTION_ENTER_DYNAMIC_NAME = "进入动态";

    String LOG_FUNCTION_ENTER_TASK = "02";
    String LOG_FUNCTION_ENTER_TASK_NAME = "进入任务";

    String LOG_FUNCTION_ENTER_DOC = "03";
    String LOG_FUNCTION_ENTER_DOC_NAME = "进入文档";

    String LOG_FUNCTION_ENTER_CONTACTS = "04";
    String LOG_FUNCTION_ENTER_CONTACTS_NAME = "进入通讯录";

    String LOG_FUNCTION_LOGOUT_ACCOUNT = "05";
    String LOG_FUNCTION_LOGOUT_ACCOUNT_NAME = "注销账户";

    String LOG_FUNCTION_RELEASE_DYNAMIC = "06";
    String LOG_FUNCTION_RELEASE_DYNAMIC_NAME = "发布动态";

    String LOG_FUNCTION_RELEASE_TASK = "07";
    String LOG_FUNCTION_RELEASE_TASK_NAME = "发布任务";

    String LOG_FUNCTION_RELEASE_TASK_COMMENT = "08";
    String LOG_FUNCTION_RELEASE_TASK_COMMENT_NAME = "发布任务评论";

    String LOG_FUNCTION_TASK_COLLECT = "09";
    String LOG_FUNCTION_TASK_COLLECT_NAME = "任务收藏";

    String LOG_FUNCTION_EXIT_SYSTEM = "10";
    String LOG_FUNCTION_EXIT_SYSTEM_NAME = "退出系统";

    String LOG_FUNCTION_TASK_COMMENT = "11";
    String LOG_FUNCTION_TASK_COMMENT_NAME = "任务评论";

    String LOG_FUNCTION_TASK_DELETE = "12";
    String LOG_FUNCTION_TASK_DELETE_NAME = "任务删除";

    String LOG_FUNCTION_TASKDOC_DELETE = "13";
    String LOG_FUNCTION_TASKDOC_DELETE_NAME = "文档删除";

    /**
     * The result flag uses "0" and "1", the same strings as CANCEL_DOCUMENT_STATUS and
     * SHARE_DOCUMENT_STATUS, but the groups are separate.
     */
    String LOG_RECORD_ERROR = "0";
    String LOG_RECORD_SUCCESS = "1";
    //接口地址
    String UPDATE_VERSION = "http://www.app-server.example:12544/common/GetAppLatest";

    String SERVICE_SEARCH_LEAVESLIST = "LeaveSearchService";
    /**
     * In this group the identifiers embed their own values; for example,
     * Calendar_Service_addUser_METHOD holds "addUser". The value can therefore be read from the
     * name, but renaming either the identifier or the value breaks that match.
     */
    String Calendar_SearchService_TYPE = "CalendarSearchService";
    String Calendar_SearchService_shareUserList_METHOD = "shareUserList";
    String Calendar_Service_TYPE = "CalendarService";
    String Calendar_Service_addUser_METHOD = "addUser";
    String Calendar_Service_deleteUser_METHOD = "deleteUser";
    String Calendar_Service_calendarDay_METHOD = "calendarDay";
    String Calendar_Service_shareUserMyList_METHOD = "shareUserMyList";
    String Calendar_Service_calendarMonth_METHOD = "calendarMonth";
    // 公司接口
    String SERVICE_TYPE_METHOD_COMPANY = "companyList";


    // 部门分组列表
    String SERVICE_TYPE_METHOD_DEPART = "comDepartList";
    String SERVICE_TYPE_METHOD_COMPANY_LIST = "comDepartFromUserList";
    // 部门成员
    String SERVICE_TYPE_SEARCH_MEMBER_LIST = "searchDepartUserList";
    /**
     * "searchFolder" is also held by SERVICE_TYPE_METHOD_SEARCH_FOLDER, which sits next to
     * "CompanyFolderService" rather than the department service name here.
     */
    String SERVICE_TYPE_SEARCH_DEPART_FOLDER = "DepartmentFolderService";
    String SERVICE_TYPE_METHOD_SEARCH_DEPART_FOLDER = "searchFolder";
    String SERVICE_TYPE_HANDOVER_LIST = "HandoverSearchService";
    String SERVICE_TYPE_HANDOVER_DETAIL_METHOD = "detail";
    String SERVICE_TYPE_HANDOVER_LIST_METHOD = "objectList";
    String SERVICE_TYPE_HANDOVER = "HandoverService";
    String SERVICE_TYPE_HANDOVER_METHOD = "edit";
    // 文件夹
    String SERVICE_TYPE_METHOD_FOLDER_LIST = "folderList";
    String SERVICE_TYPE_SEARCH_FOLDER = "CompanyFolderService";
    String SERVICE_TYPE_METHOD_SEARCH_FOLDER = "searchFolder";
    String SERVICE_TYPE_METHOD_SHARE_FOLDER = "shareFolder";
    String SERVICE_TYPE_METHOD_CREATE_FOLDER = "addFolder";
    String SERVICE_TYPE_METHOD_DELETE_FOLDER = "deleteFolder";
    String SERVICE_TYPE_METHOD_SHARE_FILE = "share";
    String SERVICE_TYPE_SEARCH_CREATE = "CFileService";
    String SERVICE_TYPE_METHOD_RENAME_FILE_PERSON = "cfileRename";
    String SERVICE_TYPE_METHOD_RENAME_FOLDER_PERSON = "folderRename";
    String SERVICE_TYPE_METHOD_DELETE_FILE = "cfileDelete";
    String SERVICE_TYPE_METHOD_MOVE_FILE = "moveMyFileUp";
    String SERVICE_TYPE_METHOD_MOVE_PERSON = "moveFile";
    String SERVICE_TYPE_METHOD_MOVE_FILE_PERSON = "moveFileTomy";
    String SERVICE_TYPE_METHOD_MY_DOCUMENT = "myfileList";
    String SERVICE_TYPE_METHOD_SHARE_DOCUMENT = "sharefileList";
    String SERVICE_TYPE_METHOD_CHILD_DOCUMENT = "cfileList";
    String SERVICE_TYPE_METHOD_HISTORY_DOCUMENT = "revisionList";
    String SERVICE_TYPE_METHOD_TASK_FILE_DOCUMENT = "taskfileList";
    String SERVICE_TYPE_SEARCH_DOCUMENT = "CFileSearchService";
    /**
     * Here and in several places below, a SERVICE_TYPE_ constant holds a numeric string instead of
     * a service name, so the prefix alone does not show which kind a constant is. Across the file,
     * the 24 numeric SERVICE_TYPE_ values are all different from one another.
     */
    String SERVICE_TYPE_DOWNLOAD_DOCUMENT = "19";

    // 审批
    String SERVICE_TYPE_SHENPI = "28";
    // 审批首页领添加请假类型
    String SERVICE_METHOD_CREATESTYLE = "addLeaveType";
    String SERVICE_METHOD_LEAVESSTYLES = "leaveTypeList";
    String SERVICE_TYPE_GET_VERIFYCODE = "CaptchaService";
    String SERVICE_TYPE_COMMITMSG = "16";
    String SERVICE_TYPE_GETSELFINFO = "17";
    String SERVICE_TYPE_GETDOCUMENTS = "14";
    String SERVICE_TYPE_GETPROJECTS = "12";
    String SERVICE_TYPE_GETPROJECT_TASKS = "13";
    String SERVICE_TYPE_CREATEFOLDER = "37";
    String SERVICE_TYPE_COMMITTASK = "9";
    String SERVICE_TYPE_COMMITPROJECT = "39";
    String SERVICE_TYPE_TASK_FINISH = "6";
    String SERVICE_TYPE_TASK_ADDNOTE = "7";
    String SERVICE_TYPE_TASK_DOC = "33";
    String SERVICE_TYPE_PROJECT_DOC = "34";
    String SERVICE_TYPE_MY_SHARE_DOC_FOLDER = "35";
    String SERVICE_TYPE_SELFDEFINE_FOLDER_DOC = "36";
    String SERVICE_TYPE_PROJECT_FINISH = "41";
    String SERVICE_TYPE_DOCUMENTSHARE = "42";

    String SERVICE_TYPE_TASK_CHANGE_RESPONSE = "changeHeader";
    String SERVICE_TYPE_METHOD_REPLY_MESSAGE = "reply";
    String SERVICE_TYPE_ADDCONTACT_METHOD = "addCallRecord";
    /**
     * "messageList" is also the value of SERVICE_TYPE_METHOD_QUERY_MESSAGE in the message block
     * below.
     */
    String SERVICE_TYPE_MESSAGELIST_METHOD = "messageList";
    String SERVICE_TYPE_DELETEPART_METHOD = "deletePart";
    String SERVICE_TYPE_COMMONCONTACT = "CallRecordService";
    String SERVICE_TYPE_COMMONCONTACT_METHOD = "getUserList";
    String SERVICE_TYPE_ADDGROUP_METHOD = "createGroup";
    String SERVICE_TYPE_UPDATE_GROUPNAME_METHOD = "groupEdit";
    String SERVICE_TYPE_DELETE_GROUP_METHOD = "deleteGroup";
    String SERVICE_TYPE_DELETE_GROUPMEMBER_METHOD = "deleteGroupUser";
    String SERVICE_TYPE_ADD_GROUPMEMBER_METHOD = "addGroupUser";
    String SERVICE_TYPE_QUIT_GROUP_METHOD = "quitGroup";
    String SERVICE_TYPE_SEARCH_GROUP_LIST = "searchGroupUserList";
    String SERVICE_TYPE_SEARCH_GROUP = "searchGroupList";
    String SERVICE_TYPE_NEWGROUP_METHOD = "searchGroupNewList";
    String SERVICE_TYPE_DYMIC_SEARCH = "MessageSearchService";
    //动态
    String SERVICE_TYPE_COMMUNICATIONS_CONTACTS = "11";

    String SERVICE_TYPE_MESSAGE_INFO = "MessageService";
    String SERVICE_TYPE_MESSAGE_COUNT = "25";
    String SERVICE_TYPE_MESSAGES_SEND_ACTION = "PersonalMsgService";
    String SERVICE_TYPE_MESSAGES_SEND_METHOD = "submitMsg";
    String SERVICE_TYPE_MESSAGES_ACTION = "PersonalMsgSearchService";
    String SERVICE_TYPE_METHOD_RELEASE_MESSAGE = "message";
    /**
     * Same string as SERVICE_TYPE_MESSAGELIST_METHOD, declared among the contact and group names.
     */
    String SERVICE_TYPE_METHOD_QUERY_MESSAGE = "messageList";
    String SERVICE_TYPE_METHOD_QUERY_SINGLE_MESSAGE = "messageSingleList";
    String SERVICE_TYPE_METHOD_QUERY_SINGLE_TASK = "taskSingleList";
    String SERVICE_TYPE_METHOD_QUERY_SINGLE_FILE = "fileSingleList";
    String SERVICE_TYPE_METHOD_COMMENT_MESSAGE = "messageReplyList";
    String SERVICE_TYPE_METHOD_DELETE_COMMENT = "deleteCommet";
    String SERVICE_TYPE_METHOD_DYNAMIC_DETAIL = "messageDetail";
    String SERVICE_TYPE_METHOD_TRANSMIT_MESSAGE = "transmit";
    String SERVICE_TYPE_METHOD_COMMIT_BAIDUID = "pushUserId";
    String SERVICE_TYPE_METHOD_TOPIC_LIST = "topicList";
    String SERVICE_TYPE_METHOD_TOPIC_DETAIL = "topicDetail";

    // 记录
    String SERVICE_TYPE_SEARCH_ACTION = "SearchService";

    // 请假发起申请
    String SERVICE_TYPE_LEAVE_LISTS = "29";
    String SERVICE_TYPE_ADD_LEAVE = "27";

    String SERVICE_METHOD_APPROVAL = "approval";

    /**
     * Holds "SearchService", the same string as SERVICE_TYPE_SEARCH_ACTION a few constants
     * earlier.
     */
    String SERVICE_TYPE_SEARCH_MESSAGE = "SearchService";
    /**
     * The string "delete" is held by many constants in different groups, for example
     * SERVICE_TYPE_TASKDELETE_METHOD, SERVICE_TYPE_METHOD_VOTE_DELETE and
     * SERVICE_MOTHED_COMPANYDELETE. The string carries no group of its own, so only the constant's
     * name tells them apart in source.
     */
    String SERVICE_METHOD_DELETE = "delete";
    String SERVICE_TYPE_CALENDAR = "20";

    /**
     * These identifiers end in the method string they hold, written in its own case;
     * SERVICE_METHOD_objectstatus, for example, holds "status".
     */
    String SERVICE_METHOD_detail = "detail";
    String SERVICE_METHOD_edit = "edit";
    String SERVICE_METHOD_hitdot = "hitdot";
    String SERVICE_METHOD_objectdelete = "delete";
    String SERVICE_METHOD_objectstatus = "status";
    String SERVICE_METHOD_LOCATIONobjectList = "objectList";
    String SERVICE_METHOD_MESSAGE_LIST = "msgList";
    String SERVICE_METHOD_COMMENT = "comment";
    String SERVICE_METHOD_COMLIST = "comList";
    String SERVICE_METHOD_COMMENTDEL = "commentDelete";
    String SERVICE_METHOD_COLLECTNOTICE = "collect";
    String SERVICE_METHOD_COLLECTCANCLENOTICE = "collectCancel";
    String SERVICE_METHOD_ADDAUDITLIST = "addAuditUser";
    String SERVICE_METHOD_AUDITLIST = "auditList";
    String SERVICE_METHOD_LEAVES = "leave";
    String SERVICE_METHOD_LEAVESDETAIL = "detail";
    String SERVICE_METHOD_LEAVEEXPORTMY = "leaveExportMy";
    String SERVICE_METHOD_LEAVEEXPORTMYAUDIT = "leaveExportMyAudit";
    String SERVICE_METHOD_CUSTOMER = "customer";
    String SERVICE_METHOD_CUSTOMERLIST = "customerList";
    String SERVICE_METHOD_CUSTOMERDETAIL = "detail";
    String SERVICE_METHOD_CUSTOMERDEL = "delete";
    String SERVICE_METHOD_CUSTOMERADDUSER = "addUser";
    String SERVICE_METHOD_CUSTOMERDELUSER = "deleteUser";
    String SERVICE_METHOD_CUSTOMERUSERDETAIL = "userDetail";
    String SERVICE_METHOD_CUSTOMERUSERLIST = "searchUserList";
    String SERVICE_METHOD_CONTRACT_LIST = "objectList";
    String SERVICE_METHOD_CONTRACTDETAIL = "detail";
    String SERVICE_METHOD_CONTRACTEDIT = "edit";
    String SERVICE_METHOD_CONTRACTDEL = "delete";
    String SERVICE_METHOD_CONTRACTFILEADD = "cfileAdd";
    String SERVICE_METHOD_CONTRACTFILEDEL = "cfileDelete";
    String SERVICE_METHOD_MOVE_CONTRACT = "moveContract";

    // 授权角色请假审批状态
    String SERVICE_TYPE_SHENPILEAVE_LISTS = "30";
    String SERVICE_TYPE_SEARCH_LEAVE_LIST = "leaveList";
    String SERVICE_TYPE_TASKADD_METHOD = "task";
    String SERVICE_METHOD_objectList = "objectList";
    String SERVICE_TYPE_TASKSEARCH_ACTION = "TaskSearchService";
    String SERVICE_TYPE_TASKSEARCH_METHOD = "taskList";
    String SERVICE_TYPE_TASKDETAIL_METHOD = "taskDetail";
    String SERVICE_TYPE_SUBTASKSEARCH_METHOD = "subtaskList";
    String SERVICE_TYPE_TASKSTATE_METHOD = "taskstatus";
    String SERVICE_TYPE_TASK_ACTION = "TaskService";
    String SERVICE_TYPE_DETAIL_METHOD = "detail";
    String SERVICE_TYPE_REMINDTIME = "taskRemindTimeSet";
    /**
     * "addPart" is also held by SERVICE_TYPE_TASK_ADD_PART, and "delete" by both
     * SERVICE_TYPE_DELETE_METHOD and SERVICE_TYPE_TASKDELETE_METHOD. Within the task names, either
     * constant of such a pair gives the same string.
     */
    String SERVICE_TYPE_ADDPART_METHOD = "addPart";
    String SERVICE_TYPE_TASKREMIND_METHOD = "taskRemindTimeList";
    String SERVICE_TYPE_TASKPROCESS_METHOD = "taskProgress";
    String SERVICE_TYPE_TASKSHOUCHANG_METHOD = "collect";
    String SERVICE_TYPE_TASKSHOUCHANG_CANCEL_METHOD = "collectCancel";

    String SERVICE_TYPE_DELETE_METHOD = "delete";
    String SERVICE_TYPE_TASKCOMMENTADD_METHOD = "taskComment";
    String SERVICE_TYPE_TASKCOMMENTLIST_METHOD = "taskComList";
    String SERVICE_TYPE_TASKDELETE_METHOD = "delete";
    String SERVICE_TYPE_TASK_ADD_PART = "addPart";
    String SERVICE_TYPE_TASK_DELETE_PART = "deletePart";
    String SERVICE_TYPE_TASK_DELETEVOICE_METHOD = "voiceDelete";

    String SERVICE_TYPE_SYSTEMNOTICE_ACTION = "SystemNoticeService";
    String SERVICE_TYPE_SYSTEMNOTICE_METHOD = "objectList";
    String SERVICE_TYPE_SYSTEMNOTICE_DETAIL_METHOD = "detail";
    String SERVICE_TYPE_SYSTEMNOTICE_DELETE_METHOD = "delete";
    String SERVICE_TYPE_SALE = "SaleService";
    String SERVICE_TYPE_SALESEARCH = "SaleSearchService";
    String SERVICE_TYPE_CONTRACT = "ContractService";
    String SERVICE_TYPE_CONTRACTSEARCH = "ContractSearchService";
    /**
     * Some method constants use the SERVICE_MOTHED_ prefix while others use SERVICE_METHOD_ for
     * the same kind of value, so a search on one prefix misses the other.
     */
    String SERVICE_MOTHED_ADDSALE = "addSale";
    String SERVICE_MOTHED_OBJECTLIST = "objectList";
    String SERVICE_MOTHED_SALETIMELIST = "saleTimeList";
    String SERVICE_MOTHED_DELSALEDATA = "deleteSaleDate";
    String SERVICE_SALE_LIST_METHOD = "saleList";

    /**
     * SERVICE_TYPE_COLLECTION and SERVICE_TYPE_COLLECTION_SEARCH hold the same strings as
     * SERVICE_TYPE_RECEIVE and SERVICE_TYPE_RECEIVESEARCH, which are declared further down.
     */
    String SERVICE_TYPE_COLLECTION = "ReceiveService";
    String SERVICE_TYPE_COLLECTION_SEARCH = "ReceiveSearchService";
    String SERVICE_TYPE_COLLECTION_SEARCH_DETAIL_METHOD = "detail";
    String SERVICE_TYPE_COLLECTION_SEARCH_LIST_METHOD = "objectList";
    String SERVICE_TYPE_COLLECTION_STATUS_METHOD = "addReceive";
    String SERVICE_TYPE_COLLECTION_ADD_FILE_METHOD = "cfileAdd";
    String SERVICE_TYPE_COLLECTION_DELETE_FILE_METHOD = "cfileDelete";
    String SERVICE_TYPE_COLLECTION_DELETE_METHOD = "delete";
    String SERVICE_TYPE_COLLECTION_EDIT_METHOD = "edit";

    String SERVICE_TYPE_USERINFORMATION_METHOD_ACTION = "getInformation";
    String SERVICE_TYPE_USERUPDATE_METHOD_ACTION = "information";
    String SERVICE_TYPE_USERUPDATE_METHOD_NEW_ACTION = "informationNew";
    String SERVICE_TYPE_USER_ACTION = "UserService";
    String SERVICE_TYPE_USER_THRLOGIN_ACTION = "ThrloginService";
    String SERVICE_TYPE_USER_THRLOGIN_METHOD = "thrLogin";
    /**
     * A https base that ends with "/", so a relative path segment is appended with no leading
     * slash. This is the opposite of WEB_BASE, which has no trailing slash.
     */
    String WEIXIN_USER_LOGIN = "https://api.weixin.qq.com/sns/";

    String SERVICE_TYPE_SEARCHCUSTOMER = "CustomerSearchService";
    //签到
    String SERVICE_TYPE_COMMIT_QIANDAO = "PersonalSignService";
    //签到异动信息
    String SERVICE_TYPE_COMMIT_SIGNMANAGE_METHOD = "signManage";
    String SERVICE_TYPE_COMMIT_GET_SIGNINRECORDLIST_METHOD = "signInRecordList";
    String SERVICE_TYPE_COMMIT_GET_SIGNINRECORDDETAIL_METHOD = "signInRecordDetail";
    //签到管理
    String SERVICE_TYPE_GET_SIGN_MANAGE_METHOD = "signManageList";

    String SERVICE_TYPE_ERWEIMA_METHOD = "qrcode";

    String SERVICE_TYPE_SYSTEMAPPSEARCHSERVICE = "SystemAppSearchService";
    String SERVICE_TYPE_SYSTEMAPPSERVICE = "SystemAppService";

    //签到新增
    String SERVICE_TYPE_COMMIT_METHOD_QIANDAO = "sign";
    /**
     * Holds "sign", the same string as SERVICE_TYPE_COMMIT_METHOD_QIANDAO, so the two names can be
     * used interchangeably.
     */
    String SERVICE_TYPE_COMMIT_SIGN_METHOD = "sign";
    String SERVICE_TYPE_COMMIT_SIGN_IN_SEARCH_SERCICE = "SignInSearchService";
    String SERVICE_TYPE_COMMIT_SIGN_IN_SERCICE = "SignInService";
    String SERVICE_TYPE_COMMIT_SIGN_IN_RECORD_DETAIL_METHOD = "signInRecordDetailList";
    String SERVICE_TYPE_COMMIT_GET_SIGNINFO_METHOD = "signInfo";

    String SERVICE_MOTHED_DELETE_APP = "delete";
    String SERVICE_MOTHED_ADD_APP = "add";
    String SERVICE_MOTHED_PUSHSEND = "pushSend";
    String SERVICE_TYPE_RECEIVE = "ReceiveService";
    String SERVICE_TYPE_RECEIVESEARCH = "ReceiveSearchService";
    String SERVICE_TYPE_AccountService = "AccountService";
    String SERVICE_TYPE_AccountSearchService = "AccountSearchService";
    String SERVICE_TYPE_CUSTOMER = "CustomerService";
    String METHOD_ACTIVITY_ATTACH_COMMENT = "activityFile";
    String METHOD_ACTIVITY_COMMENTLIST = "activityComList";
    String METHOD_ACTIVITY_COMMENT = "activityComment";
    String METHOD_ACTIVITY_COMMENT_DELETE = "commentDelete";
    String SERVICE_TYPE_METHOD_EVENT = "activity";
    String SERVICE_TYPE_METHOD_EVENT_DETAIL = "activityDetail";
    String SERVICE_TYPE_SEARCH_MEMBERFILE = "UserRecordSearchService";
    String METHOD_TASK_SEARCH_MEMBERFILE = "objectList";
    String METHOD_TASK_DETAIL_MEMBERFILE = "detail";
    String METHOD_TASK_MYRECORD_MEMBERFILE = "myRecord";
    String METHOD_TASK_STATISTICS_MEMBERFILE = "statistics";
    String METHOD_TASK_JOINOUT_MEMBERFILE = "joinOutList";

    String SERVICE_METHOD_SEARCHUSERNEWLIST = "searchUserNewList";
    String SERVICE_TYPE_SEARCH_ClIENT_LIST = "searchGuestList";

    String SERVICE_MOTHED_COMPANYLIST = "companyList";
    String SERVICE_MOTHED_CREATECOMPANY = "createCompany";
    String SERVICE_MOTHED_COMPANYALERT = "alert";
    String SERVICE_MOTHED_INVITEMOBILE = "inviteMobile";
    String SERVICE_MOTHED_INVITEEMAIL = "inviteMail";
    String SERVICE_MOTHED_INVITEUSERLIST = "searchUserList";
    String SERVICE_MOTHED_INVITEFRIENDUSERLIST = "friendUserList";
    String SERVICE_MOTHED_INVITE_ADD = "add";
    String SERVICE_MOTHED_MYLIST = "myList";
    String SERVICE_MOTHED_JOINCOMPANY = "joinCompany";
    String SERVICE_MOTHED_EXITCOMPANY = "exitCompany";
    String SERVICE_MOTHED_COMPANYDELETE = "delete";
    String SERVICE_MOTHED_COMPANYINVITEUSER = "inviteUser";
    String SERVICE_MOTHED_COMPANYUSERLIST = "searchUserList";
    String SERVICE_MOTHED_COMPANYAPPLYLIST = "applyList";
    String SERVICE_MOTHED_COMPANYAPPLYHANDOVER = "handOverCompany";
    String SERVICE_MOTHED_COMPANYAPPLYAPPROVAL = "approval";
    String SERVICE_MOTHED_COMPANYAPPLYNUM = "companyApplyNum";
    String SERVICE_MOTHED_COMPANYAPPLYDETAIL = "detail";
    String SERVICE_MOTHED_COMPANYMYAPPLY = "myApply";

    String SERVICE_TYPE_ADD_MEETING_FILE_METHOD = "cfileAdd";
    String SERVICE_TYPE_DELETE_MEETING_FILE_METHOD = "cfileDelete";
    String SERVICE_TYPE_MEETING_ROOM_SERCICE = "MettingRoomService";
    String SERVICE_TYPE_MEETING_SEARCH_ROOM_SERCICE = "MettingRoomSearchService";
    String SERVICE_TYPE_MEETING_CHOOSEROOM_METHOD = "chooseRoom";
    String SERVICE_TYPE_MEETING_DELETE_METHOD = "delete";
    String SERVICE_TYPE_GET_METTINGROOM_LIST_METHOD = "getMettingRoomList";
    String SERVICE_TYPE_GET_BOOKLIST_METHOD = "getBookList";
    /**
     * METHOD_MEETING_CHATGROUP and SERVICE_TYPE_SETHUANXIN_GROUP_METHOD_ACTION both hold
     * "setGroupStatus".
     */
    String METHOD_MEETING_CHATGROUP = "setGroupStatus";
    String SERVICE_TYPE_SETHUANXIN_GROUP_METHOD_ACTION = "setGroupStatus";
    /**
     * Meeting list selectors run from "1" to "4", with no "0" code for all.
     */
    String CURRENT_MEETING_LIST = "1";
    String HISTORY_MEETING_LIST = "2";
    String HISTORY_HAS_FILE_LIST = "3";
    String HISTORY_MYCREATE_LIST = "4";

    String SERVICE_TYPE_LegworkSearchService = "LegworkSearchService";
    String SERVICE_TYPE_LegworkService = "LegworkService";

    String SERVICE_TYPE_METHOD_FAVOUR_MESSAGE = "favour";
    String SERVICE_TYPE_METHOD_FAVOUR_CANCEL = "favourCancel";
    String SERVICE_TYPE_METHOD_DELETE_MESSAGE = "delete";

    String SERVICE_METHOD_Accountedit = "edit";
    String SERVICE_METHOD_Accounthome = "home";
    String SERVICE_METHOD_Accountlist = "objectList";

    String SERVICE_METHOD_RECEIVEHOME = "home";
    String SERVICE_METHOD_RECEIVEDEL = "delete";
    String SERVICE_METHOD_RECEIVEOBJECTLIST = "objectList";
    String SERVICE_METHOD_RECEIVEEDIT = "edit";
    String SERVICE_METHOD_SALECONFIG = "config";
    String SERVICE_MOTHED_SALECONFIGDEL = "delete";
    String SERVICE_METHOD_SALECONFIGDETAIL = "configDetail";
    String SERVICE_METHOD_SALECONFIGLIST = "configList";
    String SERVICE_METHOD_SALECONFIGSTATUS = "status";
    String SERVICE_METHOD_SALEDETAIL = "saleDetail";
    String SERVICE_METHOD_WORKITEMLIST = "workItemList";
    String SERVICE_METHOD_VISITLIST = "visitList";
    String SERVICE_METHOD_VISITSTATUS = "status";
    String SERVICE_METHOD_VISITDELETE = "delete";
    String SERVICE_METHOD_ADD_CARDCUSTOMER = "addCustomerUser";

    /**
     * "InviteApi" here and "InviteAPI" in SERVICE_TYPE_YAOQING_ACTION differ only in letter case.
     * String.equals treats them as different, while equalsIgnoreCase would treat them as the same.
     */
    String SERVICE_TYPE_INVITE = "InviteApi";
    String SERVICE_TYPE_INVITESEARCH = "InviteApiSearchService";
    String SERVICE_METHOD_todayAddressList = "todayAddressList";

    String SERVICE_TYPE_COMPANYSEARCHSERVICE = "CompanySearchService";
    String SERVICE_TYPE_COMPANYSERVICE = "CompanyService";
    String SERVICE_TYPE_YAOQING_ACTION = "InviteAPI";
    String SERVICE_TYPE_YAOQING_PHONE_METHOD = "sendSMS";
    String SERVICE_TYPE_YAOQING_EMAIL_METHOD = "sendMail";

    /**
     * Customer ownership codes are declared as 3, 2, 1. Sorted by value, the order is state,
     * private, person.
     */
    String persion_customer = "3";
    String private_customer = "2";
    String state_customer = "1";

    String SERVICE_TYPE_EMAIL_ACTION = "EmailService";
    String SERVICE_TYPE_EMAIL_SENDEADD_METHOD = "addSendConfig";
    String SERVICE_TYPE_EMAILSENDLOAD_METHOD = "getSendConfig";
    String SERVICE_TYPE_EMAIL_RECEIVEADD_METHOD = "addReveiveConfig";
    String SERVICE_TYPE_EMAILRECEIVELOAD_METHOD = "getReveiveConfig";

    String SERVICE_TYPE_TOPIC_ACTION = "TopicService";
    String SERVICE_TYPE_SINGLE_CIRCLE_METHOD = "dynamicListByCircleId";

    String SERVICE_TYPE_REMOVE_CIRCLE_METHOD = "removeCircle";
    String SERVICE_TYPE_COMMIT_ADD_CIRCLE_METHOD = "addCircle";
    String SERVICE_TYPE_COMMIT_REPLAY_METHOD = "replay";
    String SERVICE_TYPE_COMMIT_PRAISE_METHOD = "praise";
    String SERVICE_TYPE_COMMIT_GET_CIRCLE_LIST_METHOD = "getCircleList";
    String SERVICE_TYPE_COMMIT_add_Dynamic_METHOD = "addDynamic";
    String SERVICE_TYPE_COMMIT_CIRCLE_SERCICE = "CircleService";
    String SERVICE_TYPE_TOPIC_SEARCH_ACTION = "TopicSearchService";
    String SERVICE_TYPE_TOPIC_DETAIL_METHOD = "replayListByDynamicId";
    String SERVICE_TYPE_VOTE_INFO = "VoteService";
    String SERVICE_TYPE_VOTE_SEARCH_ACTION = "VoteSearchService";
    String SERVICE_TYPE_METHOD_VOTE = "vote";
    String SERVICE_TYPE_METHOD_VOTE_PERSON = "voteItemUser";
    String SERVICE_TYPE_METHOD_VOTE_DETAIL = "voteDetail";
    String SERVICE_TYPE_METHOD_VOTE_STATUS = "status";
    String SERVICE_TYPE_METHOD_VOTE_QRCODE = "qrcode";
    String SERVICE_TYPE_METHOD_VOTE_DELETE = "delete";

    String SERVICE_TYPE_VOTE_COMMENT_CREATE = "voteComment";
    String SERVICE_TYPE_VOTE_ATTACH_CREATE = "voteFile";
    String SERVICE_TYPE_VOTE_COMMENTLIST_METHOD = "voteComList";


    //提醒
    String SERVICE_TYPE_REMINDS_ADD = "RemindService";
    String SERVICE_TYPE_REMINDS_ADD_METHOD = "remind";
    String SERVICE_TYPE_REMINDS_LIST = "RemindSearchService";
    String SERVICE_TYPE_REMINDS_LIST_METHOD = "remindList";
    String SERVICE_TYPE_REMINDS_STATE_METHOD = "status";
    String SERVICE_TYPE_REMINDS_DETAIL_METHOD = "detail";

    //公告
    String SERVICE_TYPE_NOTICE_INFO = "NoticeService";
    String SERVICE_TYPE_NOTICESEARCH = "NoticeSearchService";
    String SERVICE_METHOD_NOTICESEARCH = "noticeList";
    String SERVICE_METHOD_READNOTICE = "readMsg";
    String SERVICE_METHOD_NOTICEDETAILSEARCH = "noticeDetail";
    String SERVICE_TYPE_NOTICE_ATTACH_CREATE = "noticeFile";

    String SERVICE_TYPE_COMMIT_HUANXIN_ID = "setUserImNum";
    // 线索
    String SERVICE_TYPE_COMMIT_CLUE_SERCICE = "ClueService";
    String SERVICE_TYPE_COMMIT_CLUE_SEARCH_SERCICE = "ClueSearchService";
    String SERVICE_TYPE_COMMIT_ADD_CLUE_METHOD = "addClue";
    String SERVICE_TYPE_COMMIT_ADD_CLUEGROUP_METHOD = "addClueGroup";
    String SERVICE_TYPE_COMMIT_ASSIGN_CLUE_METHOD = "assignClue";
    String SERVICE_TYPE_COMMIT_CANCLE_CLUE_METHOD = "cancleClue";
    String SERVICE_TYPE_COMMIT_REMOVE_CLUE_METHOD = "removeClue";
    String SERVICE_TYPE_COMMIT_DETAIL_CLUE_METHOD = "detailClue";
    String SERVICE_TYPE_COMMIT_CLUE_DETAIL_METHOD = "clueDetail";
    String SERVICE_TYPE_COMMIT_CLUE_LIST_METHOD = "clueList";
    String SERVICE_TYPE_COMMIT_CLUE_MSG_LIST_METHOD = "clueMsgList";
    String SERVICE_TYPE_COMMIT_CLUE_GROUPLIST_METHOD = "clueGroupList";
    String SERVICE_TYPE_COMMIT_CLUE_GROUPDETAIL_METHOD = "clueGroupDetail";
    String SERVICE_TYPE_COMMIT_GET_CLUELIST_METHOD = "getClueList";
    String SERVICE_TYPE_COMMIT_GET_MYCLUELIST_METHOD = "getMyClueList";
    String SERVICE_TYPE_COMMIT_MY_CREATECLUELIST_METHOD = "myCreateClueList";
    String SERVICE_TYPE_COMMIT_RECEIVE_CLUEE_METHOD = "receiveClue";
    String SERVICE_TYPE_COMMIT_FIND_LIST_BYCLUENAME_METHOD = "findListByClueName";
    // 商机
    String SERVICE_TYPE_COMMIT_CHANCE_SERCICE = "ChanceService";
    String SERVICE_TYPE_COMMIT_CHANCE_SEARCH_SERCICE = "ChanceSearchService";
    String SERVICE_TYPE_COMMIT_CHANCELIST_METHOD = "chanceList";
    String SERVICE_TYPE_COMMIT_ADD_CHANCE_METHOD = "addChance";
    String SERVICE_TYPE_COMMIT_CHANCE_DETAIL_METHOD = "chanceDetail";
    String SERVICE_TYPE_COMMIT_CHANCE_MSG_LIST_METHOD = "chanceMsgList";
    String SERVICE_TYPE_COMMIT_REMOVE_CHANCE_METHOD = "removeChance";
    String SERVICE_TYPE_COMMIT_ASSIGN_CHANCE_METHOD = "moveChance";
    String SERVICE_TYPE_COMMIT_BUSINESS_LOG_SERCICE = "BusinessLogService";
    String SERVICE_TYPE_COMMIT_BUSINESS_COUNT_METHOD = "businessCount";

    //    投票
    String SERVICE_TYPE_METHOD_VOTE_TAKE_PART = "apply";


    String SERVICE_TYPE_SEARCH_SUMMARY_LIST = "summaryList";

    String WORKREPORTSEARCH_SERVICE_TYPE = "workReportSearchService";

    String COMMUNICATIONS_TYPE_TONGSHI = "0";
    String COMMUNICATIONS_TYPE_CLIENTS = "1";
    /**
     * Both transfer addresses end with "?", so query parameters are appended directly as
     * name=value pairs joined by "&", with no separator in front of the first pair. These
     * addresses carry no explicit port, unlike WEB_BASE.
     */
    String ATTACH_UPLOADLOAD_URL = "http://www.app-server.example/FileUtils/fileupload!fileupload?";
    String ATTACH_DOWNLOAD_URL = "http://www.app-server.example/FileUtils/filedownload!filedown?";
    /**
     * Ends with "/", so an identifier is appended directly with no leading slash.
     */
    String USERIMG_DOWNLOAD_URL = "http://www.app-server.example/rest/download/";

    /**
     * Customer stage codes run from "1" to "8" in declaration order with no gaps, so numeric order
     * matches the declared order here.
     */
    String Telephone_Customer = "1";
    String InitialVisit_Customer = "2";
    String FollowUp_Customer = "3";
    String QuotedPrice_Customer = "4";
    String Negotiate_Customer = "5";
    String SignUp_Customer = "6";
    String Aftermarket_Customer = "7";
    String RunOff_Customer = "8";

    String VISIT_Service_visit_METHOD = "visit";
    String VISIT_Service_TYPE = "VisitService";
    String SERVICE_TYPE_VISITSEARCH = "VisitSearchService";
    /**
     * DOC_TYPE_MY and DOC_TYPE_TASK are both "1", and DOC_TYPE_PROJECT and DOC_TYPE_SHARE are both
     * "2". A value of "1" or "2" cannot show which of its pair was meant, and a switch can take
     * only one of each pair as a case label.
     */
    String DOC_TYPE_ALL = "0";
    String DOC_TYPE_MY = "1";
    String DOC_TYPE_PROJECT = "2";
    String DOC_TYPE_SHARE = "2";
    String DOC_TYPE_TASK = "1";

    /**
     * A single urgency code, "1". There is no companion value, so any other string simply fails an
     * equals test against it.
     */
    String TASK_URGENCY = "1";
}
