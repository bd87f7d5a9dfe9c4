/*
 * Builds request descriptors: each public static method creates a new RequestParam and returns it,
 * with no field or cache shared between calls, so two calls never hand back the same object. Each
 * method picks one of RequestParamImplC, C1, C2, C3, U, W, W1, W2 or W3 and passes it an endpoint
 * string. For C and U, and for W except in CREATE_INVITATION_CODE, that string is a bare action
 * name; for C1, C2, C3, W1 and W2 it is a path such as "api/Book/GetBookInfos"; for W3 it is a
 * full address. Every RequestParamImplC3 factory also chains setUseJWT(true), and
 * CREATE_INVITATION_CODE subclasses RequestParamImplW to replace its prefix.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * Holds only static factories and the serial id; no method reads or writes instance state, so
 * callers never need an instance.
 */
public class RequestParamManager implements Serializable {
    /**
     * Public serial id for a class with no instance fields; it only matters for serialized
     * instances, which none of the factories create.
     */
    public static final long serialVersionUID = 1L;

    /**
     * 登录时获取一般信息(获取自己当前应用的apk的编号,然后服务查询)
     * @return
     */
    public static RequestParam GET_IRC_GENERAL_INFO(){
        // Passes the bare name "GetIrcGeneralInfo", not a path, to RequestParamImplC; the local
        // variable adds nothing, and the shorter factories further down that return the new object
        // directly behave the same.
        RequestParam requestParam=new RequestParamImplC("GetIrcGeneralInfo");
        return requestParam;
    }

    /**
     * 更新设备推送token
     * @return
     */
    public static RequestParam UPDATE_DEVICE_TOKEN(){
        // Method name prefixes do not predict the class: this update and GET_UPDATE_FLAG below
        // both use RequestParamImplW, while other GET_ factories use C, C1, C2, C3, U or W, so
        // check the constructor, not the name, before moving an endpoint.
        RequestParam requestParam=new RequestParamImplW("UpdateDeviceToken");
        return requestParam;
    }
    /**
     * 首页获取升级信息
     * @return
     */
    public static RequestParam GET_UPDATE_FLAG(){
        RequestParam requestParam=new RequestParamImplW("GetUpdateFlag");
        return requestParam;
    }
    /**
     * Passes the same name "GetMessageList" as GET_MESSAGE_LIST_C but to RequestParamImplU, so the
     * two factories differ only in class and the _U/_C suffix is the way to tell which one a
     * caller gets.
     */
    public static RequestParam GET_MESSAGE_LIST_U(){
        RequestParam requestParam=new RequestParamImplU("GetMessageList");
        return requestParam;
    }


    /**
     * 获取用户评论的书籍
     * @return
     */
    public static RequestParam GET_MY_ISSUE_BOOK_COMMENT(){
        RequestParam requestParam=new RequestParamImplU("GetUserComment");
        return requestParam;
    }
    /**
     * 获取评论我的回复
     * @return
     */
    public static RequestParam GET_MY_REPLY_BOOK_COMMENT(){
        RequestParam requestParam=new RequestParamImplU("GetUserReply");
        return requestParam;
    }
    /**
     * 上传阅读时长
     * @return
     */
    public static RequestParam ADD_READ_TIME(){
        // Uploading reading time uses RequestParamImplW and "AddReadTime"; claiming reading time
        // goes through TAKE_READ_TIMES on a W2 path, and exchanging it goes through
        // GET_TIME_EXCHANGE_COUPON.
        RequestParam requestParam=new RequestParamImplW("AddReadTime");
        return requestParam;
    }
    /**
     * 查询充值配置信息
     * @return
     */
    public static RequestParam GET_RECHARGE_CONFIG(){
        // GET_RECHARGE_CONFIG and GET_RECHARGE_BANNER are both bare-name RequestParamImplC reads;
        // GET_ACTIVITY_CONFIG reaches recharge activity data through a C2 path under
        // "api/Recharge" instead.
        RequestParam requestParam=new RequestParamImplC("GetRechargeConfig");
        return requestParam;
    }
    /**
     * 查询充值banner
     * @return
     */
    public static RequestParam GET_RECHARGE_BANNER(){
        RequestParam requestParam=new RequestParamImplC("GetRechargeBanner");
        return requestParam;
    }

    /**
     * 首页查询新的推荐书籍
     * @return
     */
    public static RequestParam GET_NEW_RECOMMOND_BOOKS(){
        RequestParam requestParam=new RequestParamImplC("GetNewRecommondBooks");
        return requestParam;
    }

    /**
     * 查询多本书籍的简要信息
     * @return
     */
    public static RequestParam GET_BOOK_INFOS(){
        // First factory built on RequestParamImplC1, which receives a controller/action path
        // rather than a bare name; like every C1 path in this class, it has no leading slash.
        RequestParam requestParam =new RequestParamImplC1("api/Book/GetBookInfos");
        return requestParam;
    }
    
    
    
    
    


    /**
     * 获取个人中最近阅读书籍
     * @return
     */
    public static RequestParam GET_HOME_TIME_BOOKS(){
        // RequestParamImplC2 also takes a path; most C2 paths here have no leading slash, but
        // GET_SERIES_LIST2 and GET_TAGS_BY_PAGE pass ones starting with "/", so both forms exist
        // side by side.
        RequestParam requestParam =new RequestParamImplC2("api/BookShelf/GetHomeTimeBooks");
        return requestParam;
    }
    /**
     * 查询充值活动 所有活动配置
     * @return
     */
    public static RequestParam GET_ACTIVITY_CONFIG(){
        RequestParam requestParam =new RequestParamImplC2("api/Recharge/GetActivityConfig");
        return requestParam;
    }
    /**
     * 按书柜，书本类型分类请求(当前应用)
     * 1:连载  2：完本  3：精品
     * @return
     */
    public static RequestParam GET_APP_TYPE_BOOKS(){
        // No book type is set here; the 1, 2 or 3 value listed above has to be supplied by the
        // caller before the request is used.
        RequestParam requestParam =new RequestParamImplC2("api/Book/GetAppTypeBooks");
        return requestParam;
    }
    ////////////////////////////////////////////////////////////////////////////////////////
    /**
     * 更新Android手机硬件信息
     * @return
     */
    public static RequestParam UPDATE_PERF_ID(){
        RequestParam requestParam=new RequestParamImplW("UpdatePerfID");
        return requestParam;
    }
    /**
     * 获取书籍所有的章节信息
     * @return
     */
    public static RequestParam GET_ALL_CHAPTER_INFO_BY_BOOKID(){
        RequestParam requestParam=new RequestParamImplC("GetAllChapterInfoByBookId");
        return requestParam;
    }
    /**
     * 书籍最新的章节
     * @return
     */
    public static RequestParam GET_LAST_UPDATE_CHAPTER_LIST(){
        // The method name says LIST while the action is "GetLastChapter"; the book to ask about is
        // not chosen here.
        RequestParam requestParam=new RequestParamImplC("GetLastChapter");
        return requestParam;
    }
    /**
     * 上传点广上报的消息
     */
    public static RequestParam UPLOAD_DG_MESSAGE(){
        RequestParam requestParam=new RequestParamImplW("UpLoadDGMessage");
        return requestParam;
    }
    
    
    /**
     * 领取充值赠送奖励
     * @return
     */
    public static RequestParam TAKE_RECHARGE_DISCOUNT(){
        // First RequestParamImplW1 factory; like POST_RECEIVE_LIN_QUE it takes an
        // "api/Controller/Action" path, unlike RequestParamImplW, which takes bare names here.
        RequestParam requestParam=new RequestParamImplW1("api/Order/TakeRechargeDiscount");
        return requestParam;
    }
    
    /**
     * 购买书籍, 获取书籍数据的时候所用到的key
     * @return
     */
    public static RequestParam GET_BOOK_DOWNLOAD_KEY(){
        // Only creates the descriptor for "GetBookDownloadKey"; the book whose key is wanted is
        // not chosen here and must come from the caller.
        RequestParam requestParam=new RequestParamImplC("GetBookDownloadKey");
        return requestParam;
    }
    /**
     * 用于离线文件  古诗 圣经 主要是 金庸
     * @return
     */
    public static RequestParam GET_KEY_BY_FILENAME(){
        // Separate from GET_BOOK_DOWNLOAD_KEY: both use RequestParamImplC, but this one names
        // "GetKeyByFileName", so key lookups for offline files go by file name rather than through
        // the book download key action.
        RequestParam requestParam=new RequestParamImplC("GetKeyByFileName");
        return requestParam;
    }
    
    
    /**
     * 三星APPS - 检测用户是否推荐过APP
     * @return
     */
    public static RequestParam GET_RECOMMEND_STATUS(){
        RequestParam requestParam =new RequestParamImplC("GetRecommendStatus");
        return requestParam;
    }
    /**
     * 获取书籍分类Tag列表
     * @return
     */
    public static RequestParam GET_BOOK_SHELF_TAG(){
        RequestParam requestParam =new RequestParamImplC2("api/BookShelf/GetBookShelfTag");
        return requestParam;
    }
    
    
    /**
     * icon的现有提示
     * @return
     */
    public static RequestParam GET_SIGNRECOMMEND_ATIONS(){
        // The method name splits the word, but the string passed is the whole action name
        // "GetSignRecommendations"; search for that string, not the method name, when tracing the
        // endpoint.
        RequestParam requestParam =new RequestParamImplC("GetSignRecommendations");
        return requestParam;
    }
    
    /**
     * 用于显示,首页和我的两个banner广告
     * @return
     */
    public static RequestParam GET_BOOKSHELF_BANNER(){
        RequestParam requestParam =new RequestParamImplC("GetBookShelfBanner");
        return requestParam;
    }
    
    
    /**
     * 获取本月更多好书信息及书籍
     * @return
     */
    public static RequestParam GET_MONTH_PERFER(){
        return new RequestParamImplU("GetMonthPerfer");
    }
    /**
     * 获取历史精彩推荐
     * @return
     */
    public static RequestParam GET_PINT_EREST(){
        // As with GET_SIGNRECOMMEND_ATIONS, the method name is split while the action string
        // "GetPinterest" is one word.
        return new RequestParamImplC("GetPinterest");
    }
    
    
    /**
     * 用户登录
     * @return
     */
    public static RequestParam USER_LOGIN(){
        // Login goes through RequestParamImplW with the bare name "UserLogin"; no credentials are
        // set here, so the caller must add them.
        return new RequestParamImplW("UserLogin");
    }
    
    
    
    /**
     * 用户本月赠送的未领取和已领取的书单
     * @return
     */
    public static RequestParam GET_BOOK_AWARD_INFO(){
        return new RequestParamImplC("GetBookAwardInfo");
    }
    
    /**
     * 获取内置书籍
     * @return
     */
    public static RequestParam GET_BUILT_IN_BOOK(){
        return new RequestParamImplC("GetBuiltInBook");
    }
    
    /**
     * 获取所有本月打赏书籍信息
     * @return
     */
    public static RequestParam GET_BOOK_AWARD_LIST(){
        return new RequestParamImplC("GetBookAwardList");
    }
    
    /**
     * 记录用户来源
     * @return
     */
    public static RequestParam CREATE_USER_SOURCE(){
        return new RequestParamImplW("CreateUserSource");
    }
    
    
    
    /**
     * 活动页面 - 登记师父信息
     * @return
     */
    public static RequestParam register_APPRENTICE(){
        // Chains setUseJWT(true) onto a new RequestParamImplC3 and returns that call's result, so
        // setUseJWT has to keep returning a RequestParam for this line to compile; APPRENTICE
        // below uses "api/Bean/Apprentice", which differs from this path only in the case of
        // "bean".
        return new RequestParamImplC3("api/bean/Apprentice").setUseJWT(true);
    }
    
    /**
     * Undocumented write call: RequestParamImplW with the bare name "Reward", separate from the
     * C3-based WELFARE_REWARD and RECEIVE_GOLD_BEAN paths.
     */
    public static RequestParam REWARD(){
        return new RequestParamImplW("Reward");
    }
   
    
    /**
     * 领取 邻确 信息
     * @return
     */
    public static RequestParam POST_RECEIVE_LIN_QUE(){
        return new RequestParamImplW1("api/Invitation/Registered");
    }
    
    
    
    /**
     * 讨论区- 回复讨论
     * @return
     */
    public static RequestParam CREATE_DISCUSS_REPLY(){
        // The three discussion writes (reply, praise, create) all use RequestParamImplW with bare
        // names, while the matching reads GET_CHAPTER_DISCUSS, GET_CHAPTER_DISCUSS_REPLY and
        // GET_CHAPTER_DISCUSS_COUNT use RequestParamImplC.
        return new RequestParamImplW("CreateDiscussReply");
    }
    /**
     * 讨论区- 赞某一 讨论
     * @return
     */
    public static RequestParam PRAISE_DISCUSS(){
        return new RequestParamImplW("PraiseDiscuss");
    }
    /**
     * 讨论区- 添加讨论
     * @return
     */
    public static RequestParam CREATE_DISCUSS(){
        return new RequestParamImplW("CreateDiscuss");
    }
    
    /**
     * 记录分享结果
     * @return
     */
    public static RequestParam SHARE_URL(){
        return new RequestParamImplW("ShareUrl");
    }
    /**
     * 获取用户喜爱的图书
     * @return
     */
    public static RequestParam GET_USER_LOVE_BOOKS(){
        return new RequestParamImplU("GetUserLoveBooks");
    }
    /**
     * 获取连载信息
     * @return
     */
    public static RequestParam GET_BOOK_SERIES_U(){
        // Same name "GetBookSeries" as GET_BOOK_SERIES_C but passed to RequestParamImplU; the
        // suffix again marks the class.
        return new RequestParamImplU("GetBookSeries");
    }
    /**
     * 讨论区- 获取 讨论 回复信息
     * @return
     */
    public static RequestParam GET_CHAPTER_DISCUSS_REPLY(){
        return new RequestParamImplC("GetChapterDiscussReply");
    }
    /**
     * 讨论区-- 章节讨论区获取
     * @return
     */
    public static RequestParam GET_CHAPTER_DISCUSS(){
        return new RequestParamImplC("GetChapterDiscusss");
    }
    
    
    /**
     * Builds RequestParamImplC for "GetAppConfigs", a different action from
     * GET_APP_WIDGET_CONFIG_INFO and GET_FOUND_CONFIGS.
     */
    public static RequestParam GET_APP_CONFIGS(){
        return new RequestParamImplC("GetAppConfigs");
    }
    /**
     * 获取所有支持的字体
     * @return
     */
    public static RequestParam GET_FONT_LIST(){
        return new RequestParamImplC("GetFontList");
    }
    
    
    /**
     * 获取 启动页信息
     */
	public static RequestParam GET_OPEN_SCREEN_INFO() {
		return new RequestParamImplC("GetOpenScreenInfo");
	}
    
    /**
     * 通过发现所有配置的显示详情---如:排行等
     * @return
     */
    public static RequestParam GET_FOUND_CONFIGS(){
        // The method name says FOUND_CONFIGS but the action is "GetFoundConfigInfo";
        // GET_RICH_CONFIG_INFO reaches a separate C1 path under "api/Found".
        return new RequestParamImplC("GetFoundConfigInfo");
    }

    
    
    /**
     * 获取消息列表
     * @return
     */
    public static RequestParam GET_MESSAGE_LIST_C(){
        // Counterpart of GET_MESSAGE_LIST_U: same action name, RequestParamImplC instead of
        // RequestParamImplU.
        RequestParam requestParam=new RequestParamImplC("GetMessageList");
        return requestParam;
    }


    



    /**
     * 获取动态配置信息--如自有活动的,年赚大富翁的等等.都是配置的
     * @return
     */
    public static RequestParam GET_DIALOG_ACTIVITY(){
        RequestParam requestParam=new RequestParamImplC("GetDialogActivity");
        return requestParam;
    }
    
    
    /**
     * 章节讨论区 获取 讨论数
     * @return
     */
    public static RequestParam GET_CHAPTER_DISCUSS_COUNT(){
        return new RequestParamImplC("GetChapterDiscussCount");
    }
    /**
     * 首页按流派获取数据(强制更新后,这个接口用于分类书籍获取)
     * @return
     */
    public static RequestParam GET_BOOKS_BY_REQ_TYPE(){
        // GET_BOOKS_BY_REQ_TYPE and GET_BOOKS_BY_CATEGORY differ only in the action name; the
        // genre or category filter is not set here and comes from the caller.
        return new RequestParamImplC("GetBooksByReqType");
    } 
	/**
	 * 按分类查搜索条件( 强制更新后,这个接口用于分类书籍获取)
	 * @return
	 */
	public static RequestParam GET_BOOKS_BY_CATEGORY() {
		return new RequestParamImplC("GetBooksByCategory");
	}
	/**
	 * 按 VIP 搜索条件
	 */
	public static RequestParam GET_VIP_BOOKS_BY_CONDITIONS() {
		return new RequestParamImplC("GetVIPBooksByConditions");
	}
	/**
	 * 搜索-切换分类-搜索条件
	 * @return
	 */
	public static RequestParam GET_BOOKS_BY_BOOK_TAG() {
		return new RequestParamImplC("GetBooksByBookTag");
	}
	/**
	 * 搜索-切换分类-搜索条件( 免费区 )
	 * @return
	 */
	public static RequestParam GET_BOOKS_BY_BOOK_TAG_By_FREE() {
		// Reuses the action name of GET_BOOKS_BY_BOOK_TAG under "api/Free" with
		// RequestParamImplC1, so the free-zone and general tag searches go to different endpoints
		// even though the last segment matches.
		return new RequestParamImplC1("api/Free/GetBooksByBookTag");
	}
	public static RequestParam GET_BOOKS_BY_BOOK_TAG_By_FREE_2() {
		// Undocumented sibling of GET_BOOKS_BY_BOOK_TAG_By_FREE: same class and controller path,
		// but the action "GetFreeBooksByBookTag".
		return new RequestParamImplC1("api/Free/GetFreeBooksByBookTag");
	}
	/**
	 * 获取精选页中 全部分类的 条件的 配置( 强制更新后,这个接口用于配置的获取)
	 * @return
	 */
	public static RequestParam GET_JINGXUAN_TAG_INFO() {
		return new RequestParamImplC("GetJingXuanTagInfo");
	}
	
	/**
	 * 获取首页精选页数据
	 * @return
	 */
	public static RequestParam GET_JINGXUAN_TAG_INFO_S(){
		// Differs from GET_JINGXUAN_TAG_INFO in both class and string: it uses RequestParamImplC1
		// with "api/HomeBook/GetTagInfos", while GET_JINGXUAN_TAG_INFO_BY_FREE uses
		// "api/Free/GetTagInfos".
		RequestParam requestParam=new RequestParamImplC1("api/HomeBook/GetTagInfos");
		return requestParam;
	}

	/**
	 * 获取当前广告配置的内容
	 * @return
	 */
	public static RequestParam GET_ADVERT_CONTENT() {
		return new RequestParamImplC1("api/Ament/Content");
	}

	/**
	 * 获取 首页标题
	 * @return
	 */
	public static RequestParam GET_PRIMARY_TITLE() {
		return new RequestParamImplC1("api/HomeBook/GetPrimaryTitle");
	}

	/**
	 * 获取 免费书籍的 分类页面
	 * @return
	 */
	public static RequestParam GET_JINGXUAN_TAG_INFO_BY_FREE(){
		return new RequestParamImplC1("api/Free/GetTagInfos");
	}
        
/**
 * 获取精选页中 VIP数据 的 分类配置
 * @return
 */
        public static RequestParam GET_VIP_CATEGORYS(){
	        // The method name and action differ: GET_VIP_CATEGORYS asks for
	        // "GetVIPSearchCondition".
	        return new RequestParamImplC("GetVIPSearchCondition");
        }
/**
 * 按条件查询搜索分类
 * @return
 */
        public static RequestParam GET_VIP_CATEGORY_BOOK_LIST(){
	        // The action "GetBooksByVIPConditons" is a separate string from
	        // "GetVIPBooksByConditions" in GET_VIP_BOOKS_BY_CONDITIONS; keep each exactly as
	        // written, since each names its own endpoint.
	        return new RequestParamImplC("GetBooksByVIPConditons");
        }
        
        
        /**
         * 获取书籍信息
         * @return
         */
        public static RequestParam GET_BOOK_DETAIL(){
            RequestParam requestParam=new RequestParamImplC("GetBookDetail");
            return requestParam;
        }
        /**
         * 章节预览
         * @return
         */
        public static RequestParam GET_CHAPTER_PRE_VIEW(){
            RequestParam requestParam=new RequestParamImplC("GetChapterPreview");
            return requestParam;
        }
        
        
        /**
         * 某本书籍的相关推荐
         * @return
         */
        public static RequestParam GET_RECOMMEND_BOOKS(){
            RequestParam requestParam=new RequestParamImplC("GetRecommendBooks");
            return requestParam;
        }
        
        /**
         * 关键字搜索书籍
         * @return
         */
        public static RequestParam GET_BOOKS_BY_KEY_WORDS(){
            RequestParam requestParam=new RequestParamImplC("GetBooksByKeyWords");
            return requestParam;
        }
        
        
        /**
         * 获取书评帖子
         * @return
         */
        public static RequestParam GET_BOOK_POST(){
            RequestParam requestParam=new RequestParamImplC("GetBookPost");
            return requestParam;
        }
        
        /**
         * 获取帖子回复
         * @return
         */
        public static RequestParam GET_POST_REPLY(){
            RequestParam requestParam=new RequestParamImplC("GetPostReply");
            return requestParam;
        }
        
        
        /**
         * 获取精评
         * @return
         */
        public static RequestParam GET_GOOD_COMMENT_LIST(){
            RequestParam requestParam=new RequestParamImplC("GetGoodCommentList");
            return requestParam;
        }
        /**
         * 获取全部评论
         * @return
         */
        public static RequestParam GET_BOOK_COMMENT_LIST(){
            RequestParam requestParam=new RequestParamImplC("GetBookCommentList");
            return requestParam;
        }
        /**
         * 获取某一评论全部的回复
         * @return
         */
        public static RequestParam GET_BOOK_COMMENT_REPLY_LIST(){
            RequestParam requestParam=new RequestParamImplC("GetBookCommentReplyList");
            return requestParam;
        }
        
        
        /**
         * 获取分类
         * @return
         */
        public static RequestParam GET_CATEGORYS(){
            RequestParam requestParam=new RequestParamImplC("GetCategorys");
            return requestParam;
        }

        /**
         * 获取连载信息
         * @return
         */
        public static RequestParam GET_BOOK_SERIES_C(){
            RequestParam requestParam=new RequestParamImplC("GetBookSeries");
            return requestParam;
        }
        /**
         * 强制更新中,这个用于打赏按钮是否显示
         * @return
         */
        public static RequestParam GET_EXCETIONAL_SERIES(){
            RequestParam requestParam=new RequestParamImplC("GetExcetionalSeries");
            return requestParam;
        }
        /**
         * 获取丛书列表
         * @return
         */
        public static RequestParam GET_SERIES_LIST(){
            // Two factories fetch a series list: this one passes "GetSeriesList" to
            // RequestParamImplC, and GET_SERIES_LIST2 passes "/api/BookSeries/GetSeriesList" to
            // RequestParamImplC2.
            RequestParam requestParam=new RequestParamImplC("GetSeriesList");
            return requestParam;
        }
        
        
        
        
        /**
         * 获取用户主页信息
         * @return
         */
        public static RequestParam GET_USER_HOME_PAGE(){
            RequestParam requestParam=new RequestParamImplU("GetUserHomePage");
            return requestParam;
        }
        /**
         * 获取用户动态
         * @return
         */
        public static RequestParam GET_USER_DYNAMICS(){
            RequestParam requestParam=new RequestParamImplU("GetUserDynamics");
            return requestParam;
        }
        /**
         * 获取用户一周阅读时长信息
         * @return
         */
        public static RequestParam GET_USER_WEEK_READ_TIMES(){
            RequestParam requestParam=new RequestParamImplU("GetWeekReadTimes");
            return requestParam;
        }
        
        
        /**
         * 阅读时长兑换优惠卷
         * @return
         */
        public static RequestParam GET_TIME_EXCHANGE_COUPON(){
            // Despite the GET_ prefix this is built on RequestParamImplW, like GET_UPDATE_FLAG;
            // the reading time to exchange is not set here.
            RequestParam requestParam=new RequestParamImplW("TimeExchangeCoupon");
            return requestParam;
        }
        
        
        
        /**
         * 检查升级
         * @return
         */
        public static RequestParam GET_APP_UPDATE(){
            RequestParam requestParam=new RequestParamImplC("GetAppUpdateRemind");
            return requestParam;
        }
        
        /**
         * 获取全部书籍目录进度
         * @return
         */
        public static RequestParam GET_BOOK_PROGRESS_LIST(){
            RequestParam requestParam=new RequestParamImplC("GetBookProgressList");
            return requestParam;
        }
        
        
        /**
         * VIP区 排行榜获取
         * @return
         */
        public static RequestParam GET_VIP_ZONE_RANK_LIST(){
            // The action string is "GetRankBook", which the method name does not spell out.
            RequestParam requestParam=new RequestParamImplC("GetRankBook");
            return requestParam;
        }

       
        
        /**
         * 兑换
         * @return
         */
        public static RequestParam EXCHANGE(){
            RequestParam requestParam=new RequestParamImplW("Exchange");
            return requestParam;
        }
        
        /**
         * 导入和导出书籍目录进度
         * @return
         */
        public static RequestParam SYNC_CLOUD_BOOKS(){
            // Import and export share one action, "SyncCloudBooks"; which direction runs is not
            // decided here.
            RequestParam requestParam=new RequestParamImplW("SyncCloudBooks");
            return requestParam;
        }
        
        /**
         * 获取用户分类
         * @return
         */
        public static RequestParam GET_CATEGORY(){
            RequestParam requestParam=new RequestParamImplU("GetCategory");
            return requestParam;
        }
        /**
         * 用户上传的书籍
         * @return
         */
        public static RequestParam GET_UPLOAD_BOOK() {
            return new RequestParamImplU("GetUploadBook");
        }

        

        /**
         * 获取桌面小部件配置信息
         * @return
         */
        public static RequestParam GET_APP_WIDGET_CONFIG_INFO(){
            return new RequestParamImplC("GetWidgetConfigInfo");
        }
        /**
         * 用户收藏的书籍获取
         * @return
         */
        public static RequestParam GET_COLLECTED_BOOK(){
            return new RequestParamImplU("GetCollectedBook");
        }
        
        /**
         * 获取书籍赠送的列表 
         * @return
         */
        public static RequestParam GET_BOOK_GRANT_LIST(){
            // The method name says GRANT_LIST while the action string is "GetExcetionalBook",
            // which shares its stem with GET_EXCETIONAL_SERIES.
            return new RequestParamImplC("GetExcetionalBook");
        }

        /**
         * 获取用户余额
         * @return
         */
        public static RequestParam GET_BALANCE(){
            // Balance can be fetched two ways: here through RequestParamImplU and "GetBalance", or
            // through GET_BALANCE_POST, which uses RequestParamImplC3 with "api/User/GetBalance"
            // and setUseJWT(true).
            return new RequestParamImplU("GetBalance");
        }
        

        /**
         * 根据用户ID获取token
         * @return
         */
        public static RequestParam GET_TOKEN_FOR_UID(){
            return new RequestParamImplC("GetTokenForUID");
        }
        
        /******************* post ********************/
        /**
         * 添加帖子
         * @return
         */
        public static RequestParam POST_ADD_POST(){
            RequestParam requestParam=new RequestParamImplW("AddPost");
            return requestParam;
        }
        /**
         * 添加回复
         * @return
         */
        public static RequestParam POST_ADD_POST_REPLY(){
            RequestParam requestParam=new RequestParamImplW("AddPostReply");
            return requestParam;
        }
        /**
         * 添加评论
         * @return
         */
        public static RequestParam POST_ADD_BOOK_COMMENT(){
            RequestParam requestParam=new RequestParamImplW("AddComment");
            return requestParam;
        }
        /**
         * 添加评论回复
         * @return
         */
        public static RequestParam POST_ADD_POST_COMMENT_REPLY(){
            RequestParam requestParam=new RequestParamImplW("AddCommentReply");
            return requestParam;
        }

        
        /**
         * 添加或移出收藏
         * @return
         */
        public static RequestParam ADD_OR_REMOVE_MYFAVOURITE(){
            RequestParam requestParam=new RequestParamImplW("AddOrRemoveMyFavourite");
            return requestParam;
        }
        /**
         * 获取验证码
         * @return
         */
        public static RequestParam GET_VERIFY_CODE(){
            // The verification code also has two factories: this RequestParamImplU one with
            // "ApplyVeriCode", and GET_VERIFY_CODE_POST with RequestParamImplW2 and
            // "api/User/ApplyVeriCode".
            return new RequestParamImplU("ApplyVeriCode");
        }
        
        /**
         * 获取验证码(POST请求)
         * @return
         */
        public static RequestParam GET_VERIFY_CODE_POST() {
            return new RequestParamImplW2("api/User/ApplyVeriCode");
        }
        
        
        /**
         * 关注微信公众号 显示在首页中
         * @return
         */
        public static RequestParam GET_WECHAT_PUBLIC(){
            RequestParam requestParam=new RequestParamImplU("GetWechatPublic");
            return requestParam;
        }
        /**
         * 获取章节js
         * @return
         */
        public static RequestParam GET_BOOK_JS(){
            RequestParam requestParam=new RequestParamImplC("GetBookJs");
            return requestParam;
        }
        
        /**
         * 获取推荐内容
         * @return
         */
        public static RequestParam GET_RECOMMEND_CONTENT(){
            RequestParam requestParam=new RequestParamImplC("GetRecommendContent");
            return requestParam;
        }

        /**
         * 签到界面获取冠名
         * @return
         */
        public static RequestParam GET_SIGN_FIXED_ENTRANCE(){
            RequestParam requestParam=new RequestParamImplC("GetSignFixedEntrance");
            return requestParam;
        }
        

        /**
         * 签到界面卡片
         * @return
         */
        public static RequestParam GET_SIGN_INTER_FACE_CARDS(){
            RequestParam requestParam=new RequestParamImplC("GetSignInterfaceCards");
            return requestParam;
        }
        
        /**
         * 获取VIP Level 信息
         * @return
         */
        public static RequestParam GET_VIP_LEVEL(){
            RequestParam requestParam=new RequestParamImplC("GetVipLevel");
            return requestParam;
        }
        

        /**
         * 获取书库分类
         * @return
         */
        public static RequestParam GET_BOOK_STACK_CATEGORY(){
            // Book-stack categories come from a C2 path, while GET_CATEGORYS and GET_CATEGORY use
            // bare names with RequestParamImplC and RequestParamImplU respectively.
            RequestParam requestParam =new RequestParamImplC2("api/BookStacks/GetBookStackCategory");
            return requestParam;
        }

        /**
         * 获取按时间推荐的书籍
         * @return
         */
        public static RequestParam GET_REC_BOOKS_BY_DATE(){
            RequestParam requestParam =new RequestParamImplC2("api/BookShelf/GetRecBooksByDate");
            return requestParam;
        }
        /**
         * 获取福利配置
         * @return
         */
        public static RequestParam GET_WELFARE_CONFIGS(){
            RequestParam requestParam =new RequestParamImplC2("api/Welfare/GetWelfareConfigs");
            return requestParam;
        }
        /**
         * 领取礼品
         * @return
         */
        public static RequestParam TAKE_FIRST_GIFT(){
            // TAKE_FIRST_GIFT, TAKE_FIRST_RECHARGE, TAKE_READ_TIMES and TAKE_NEW_USER_FREE all use
            // RequestParamImplW2 with paths under "api/User", differing only in the action
            // segment.
            RequestParam requestParam =new RequestParamImplW2("api/User/TakeFirstGift");
            return requestParam;
        }
        /**
         * 领取充值礼品
         * @return
         */
        public static RequestParam TAKE_FIRST_RECHARGE(){
            RequestParam requestParam =new RequestParamImplW2("api/User/TakeFirstRecharge");
            return requestParam;
        }
        /**
         * 领取阅读时间
         * @return
         */
        public static RequestParam TAKE_READ_TIMES(){
            RequestParam requestParam =new RequestParamImplW2("api/User/TakeReadTimes");
            return requestParam;
        }
        
        /**
         * 领取新用户免费书籍
         * @return
         */
        public static RequestParam TAKE_NEW_USER_FREE(){
            RequestParam requestParam =new RequestParamImplW2("api/User/TakeNewUserFree");
            return requestParam;
        }
        

        /**
         * 福利新版卡片
         * @return
         */
        public static RequestParam GET_WELFARE_CARDS(){
            RequestParam requestParam =new RequestParamImplC2("api/Welfare/GetWelfareCards");
            return requestParam;
        }
        
        
        /**
         * 书尾推荐
         * @return
         */
        public static RequestParam GET_BOOK_TAIL_RECOMMEND(){
            RequestParam requestParam =new RequestParamImplC2("api/BookTailRecommend/GetBookTailRecommend");
            return requestParam;
        }
        
        /**
         * 获取书尾推荐的更多书籍
         * @return
         */
        public static RequestParam GET_BOOK_TAIL_RECOMMEND_MORE(){
            RequestParam requestParam =new RequestParamImplC2("api/BookTailRecommend/GetMoreBooks");
            return requestParam;
        }
        
        
        /**
         * 搜索热词
         * @return
         */
        public static RequestParam GET_SEARCH_HOT_WORDS(){
            RequestParam requestParam =new RequestParamImplC2("api/SearchHotWords/GetSearchHotWords");
            return requestParam;
        }

        /**
         * 搜索推荐
         * @return
         */
        public static RequestParam GET_RECOMMEND_HOT_WORDS(){
            RequestParam requestParam =new RequestParamImplC2("api/SearchHotWords/GetRecommendHotWords");
            return requestParam;
        }


        /**
         * 获取丛书列表
         * @return
         */
        public static RequestParam GET_SERIES_LIST2(){
            // This path starts with "/", unlike the C2 paths above it; GET_TAGS_BY_PAGE is the
            // other C2 factory written that way.
            RequestParam requestParam =new RequestParamImplC2("/api/BookSeries/GetSeriesList");
            return requestParam;
        }


        /**
         * 获取 标签中的类别
         * @return
         */
        public static RequestParam GET_TAGS_BY_PAGE(){
            RequestParam requestParam =new RequestParamImplC2("/api/SearchTag/GetTags");
            return requestParam;
        }
        
        /**
         * 获取用户兴趣推荐
         * @return
         */
        public static RequestParam GET_HOBBY_RECOMMEND_BOOKS(){
            // Shares the action name "GetRecommendBooks" with GET_RECOMMEND_BOOKS, but that one
            // passes the bare name to RequestParamImplC, while this one passes
            // "api/Book/GetRecommendBooks" to RequestParamImplC2.
            RequestParam requestParam =new RequestParamImplC2("api/Book/GetRecommendBooks");
            return requestParam;
        }
        /**
         * 获取用户未读消息数
         * @return
         */
        public static RequestParam GET_USER_UN_READ_MSG_COUNT(){
            // The unread count is a C2 path under "api/Community", while GET_COMMUNITY_HP_TOP and
            // GET_COMMUNITY_HP_POST use RequestParamImplC1 on the same controller.
            RequestParam requestParam =new RequestParamImplC2("api/Community/UserUnReadMsgCount");
            return requestParam;
        }
        
        /**
         * 获取默认搜索词
         * @return
         */
        public static RequestParam GET_SEARCH_DEFAULT_WORDS(){
            RequestParam requestParam =new RequestParamImplC2("api/SearchDefaultWords/GetSearchDefaultWords");
            return requestParam;
        }
        
        /**
         * 获取搜索联想词
         * {"key":"三"}
         * {"key":"金"}
         * @return
         */
        public static RequestParam GET_SEARCH_LENOVO(){
            // The {"key": ...} bodies in the doc are supplied by the caller; the factory sets no
            // key and only chooses the class and path.
            RequestParam requestParam =new RequestParamImplC2("api/SearchLenovo/GetSearchLenovo");
            return requestParam;
        }
        
        
        /**
         * 获取 作家详情
         * 
         * (作家可能是不存在的)
         * {"authorName":"三生三世"}
         * @return
         */
        public static RequestParam GET_BOOK_AUTHOR_INFO(){
            // authorName is likewise left to the caller, and nothing here checks whether the
            // author exists.
            RequestParam requestParam =new RequestParamImplC2("api/BookAuthor/GetBookAuthorInfo");
            return requestParam;
        }

        /**
         * 用于 弹窗逻辑,气泡逻辑使用
         * @return
         */
        public static RequestParam GET_PREFERENTIAL_CARDS(){
            RequestParam requestParam =new RequestParamImplC2("api/PreferentialRecommend/GetPreferentialCards");
            return requestParam;
        }



        /**
         * 发现页富配置信息
         */
        public static RequestParam GET_RICH_CONFIG_INFO(){
            RequestParam requestParam =new RequestParamImplC1("api/Found/GetRichConfigInfo");
            return requestParam;
        }



        /**
         * 获取签到配置
         * @return
         */
        public static RequestParam GET_SIGN_DETAIL_NEW(){
            // This factory reaches "api/Sign/GetSignDetail" through RequestParamImplC1, while the
            // other sign screen reads, GetSignFixedEntrance and GetSignInterfaceCards, are
            // bare-name RequestParamImplC calls.
            return new RequestParamImplC1("api/Sign/GetSignDetail");
        }


        /**
         * 获取书籍免费信息
         * @return
         */
        public static RequestParam GET_BOOK_FREE(){
            return new RequestParamImplC2("api/Book/GetBookFree");
        }


        /**
         * 邀请好友的配置
         */
        public static RequestParam GET_INVITATION_FRIEND_CONFIG(){
            // The config lives under "api/Free" although the factory is named for friend
            // invitations; CREATE_INVITATION_CODE and POST_RECEIVE_LIN_QUE use "api/Invitation"
            // paths instead.
            RequestParam requestParam =new RequestParamImplC1("api/Free/GetConfigInfo");
            return requestParam;
        }


        /**
         *
         * url:/api/Invitation/Create
         * 创建邀请码
         */
        public static RequestParam CREATE_INVITATION_CODE(){
            // The only factory here that returns an anonymous subclass: it passes a path starting
            // with "/api/" to RequestParamImplW, which gets bare names everywhere else in this
            // class, and overrides getPrefixUrl so this one request uses a different prefix from
            // other RequestParamImplW instances.
            RequestParam requestParam =new RequestParamImplW("/api/Invitation/Create"){
                @Override
                public String getPrefixUrl() {
                    // The prefix is whatever PREFIX_URL_1() returns, followed by "/w/"; the
                    // override answers every getPrefixUrl call on this object, and this is the
                    // only place in the class that calls PREFIX_URL_1.
                    return PREFIX_URL_1()+"/w/";
                }
            };
            return requestParam;
        }

        /**
         * 社区首页推荐数据
         */
        public static RequestParam GET_COMMUNITY_HP_TOP() {
            return new RequestParamImplC1("api/Community/Index");
        }

        /**
         * 社区首页帖子分页数据
         */
        public static RequestParam GET_COMMUNITY_HP_POST() {
            return new RequestParamImplC1("api/Community/PageAllPosts");
        }


        /**
         * 获取金豆余额(POST请求)
         *
         * @return
         */
        public static RequestParam GET_BALANCE_POST() {
            // Every RequestParamImplC3 factory in this class chains setUseJWT(true) the same way,
            // so a new C3 factory written without it would differ from all the others.
            return new RequestParamImplC3("api/User/GetBalance").setUseJWT(true);
        }


        /**
         * 获取邀请信息
         *
         * @return
         */
        public static RequestParam GET_INVITEINFO() {
            return new RequestParamImplC3("api/User/GetInviteInfo").setUseJWT(true);
        }


        /**
         * 获取金豆到期列表
         *
         * @return
         */
        public static RequestParam GET_GOLD_BEAN() {
            return new RequestParamImplC3("api/Bean/GetBean").setUseJWT(true);
        }

        /**
         * 获取体验金
         *
         * @return
         */
        public static RequestParam APPRENTICE() {
            return new RequestParamImplC3("api/Bean/Apprentice").setUseJWT(true);
        }


        /**
         * 獲得終身會員獎勵
         * @return
         */
        public static RequestParam IS_RECEIVE() {
            return new RequestParamImplC3("api/User/IsReceive").setUseJWT(true);
        }

        /**
         * 獎勵領取
         * @return
         */
        public static RequestParam RECEIVE_GOLD_BEAN() {
            return new RequestParamImplC3("api/User/ReceiveBean").setUseJWT(true);
        }

        /**
         * 獲得分享圖片報名終身會員,分享用
         * @return
         */
        public static RequestParam GET_GOLD_BEAN_SHARE_URL() {
            // Not related in class to SHARE_URL, which records a share result through
            // RequestParamImplW; this one fetches a share address through RequestParamImplC3 with
            // setUseJWT(true).
            return new RequestParamImplC3("api/User/GetShareUrl").setUseJWT(true);
        }

        /**
         *  获取金豆福利界面
         */
        public static RequestParam GET_BEANS_WELFARES() {
            return new RequestParamImplC3("api/Bean/GetBeanWelfares").setUseJWT(true);
        }


        /**
         * 领取福利的接口
         */
        public static RequestParam WELFARE_REWARD() {
            return new RequestParamImplC3("api/Bean/WelfareReward").setUseJWT(true);
        }

    /**
     * 创建web端刷金豆领取终生会员
     *
     * @return
     */
    public static RequestParam CREATE_APP_WAP_ORDER() {
        // The only factory that passes a complete absolute address instead of a name or path, here
        // to RequestParamImplW3; changing the host or scheme means editing this string directly.
        return new RequestParamImplW3("https://p.books.example/api/Order/CreateAppWapOrder");
    }

}
