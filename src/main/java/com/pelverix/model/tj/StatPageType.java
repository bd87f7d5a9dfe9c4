package com.pelverix.model.tj;

/**
 * Each constant's name() is the key StatHelper looks up, so renaming a constant changes what is
 * reported unless the map entry is changed too.
 */
public enum StatPageType {
	launcher, //icon启动
	background, //后台
	page_self,//页面
	ge_ren_zhong_xin, // 个人中心
	login, //登录
	tui_song, //推送
	kai_pin, //开屏

	shu_jia, // 书架
	qian_dao, //签到
	qian_dao_tui_jian, // 签到推荐
	
	jin_xuan, // 精选 
	mian_fei, //免费
	xin_yuan_shu_dan, //心愿书单
	xiang_qing, //书籍详情
	yu_du, // 阅读
	/**
	 * man_hua_yu_du, main and shequ do have entries in StatHelper even though they carry no
	 * comment here.
	 */
	man_hua_yu_du,
	
	fen_lei, // 分类 
	tan_chuang, //弹窗 
	jin_ri_bi_du, //今日必读
	
	shou_suo_jie_guo, //搜索结果 
	shou_suo_lian_xiang, //搜索联想
	shou_suo, // 搜索
	shu_dan_xiang_qing, // 书单详情
	vip_shu_ku, //VIP书库
	vip_zhu_ye, // VIP主页
	
	xiao_xi_zhong_xin, //消息中心
	yun_shu_jia_fen_lei, // 云书架分类 
	shu_ku, // 书库 
	fa_xian, //发现
	main,
	h5, // H5页面
	xin_shou_ren_wu, // 新手任务
	jin_ri_bi_du_added_for_book_shelf, // 今日必读已加入书架列表
	shu_wei_tui_jiang, // 书尾推荐 
	widget, // widget
	zuo_zhe_zhu_ye,//作者主页
	recharge,//充值页面
	recharge_dialog,//充值弹窗
	signle_buy,//单章购买
	
	mfyd_banner_advert,//客户端邀请广告
	batch_buy_dialog,//批量购买弹窗
	
	ting_shu_bo_fang,//听书播放页
	bo_fang_lie_biao,//播放列表
	ting_shu_bo_fang_ye_xuan_fu_ru_kou,//听书播放页-悬浮入口
	ke_hu_duan_yao_qing_ye,//客户端邀请页
	shequ,//社区

}
