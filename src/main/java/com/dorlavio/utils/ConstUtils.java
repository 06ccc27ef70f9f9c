/*
 * Shared constants: JSON reply keys such as rc, rmsg and rl, status codes where DEAL_SUCCESS is 0
 * and errors are negative, paging and time values, and message field names.
 */
package com.dorlavio.utils;

public class ConstUtils {
	public final static int TOKEN_EFFECTIVE_TIME=3600;
	public static final String COOKIE_PASSWORD = "yj_cookie";
	/**
	 * 3600 seconds × 1000 = 3,600,000 milliseconds.
	 */
	public static final long A_HOUR_MILLIS = 3600000;    //一小时的毫秒数
	/**
	 * Same key that VisitLogger reads, as a literal, when checking a reply.
	 */
	public static final String RETURN_CODE = "rc";
	public static final String R_MSG = "rmsg";
	public static final String R_LIST = "rl";
	public static final String R_MODEL = "rm";
	public static final String R_PAGE="page";
	public static final String TOKEN="token";
	public static final String USER_ID="userId";
	//查询条件
	public static final String ID="id";
	//分页每页条数
	public static final int PAGE_SIZE_DEFULT=15;
	// 处理返回状态  数据库操作错误
	public static final int DATA_OPERATE_ERROR = -5;
	/**
	 * Message paired with DATA_OPERATE_ERROR, which is -5.
	 */
	public static final String DATA_OPERATE_ERROR_STR = "数据库操作错误";
	public static final int IP_ACCESS_ERROR=-4;
	public static final int HTTP_ERROR = -3;
	/**
	 * Message paired with HTTP_ERROR, which is -3.
	 */
	public static final String HTTP_ERROR_STR = "服务访问错误";
	//参数错误
	public static final int PARAM_ERROR = -2;
	/**
	 * Message paired with PARAM_ERROR, which is -2.
	 */
	public static final String PARAM_ERROR_STR = "参数错误";
	// token 错误
	public static final int TOKEN_ERROR = -1;
	// 成功处理数据
	public static final int DEAL_SUCCESS = 0;
	//发送信息内容
	public static final String E_CONTENT="content";
	//消息类型
	public static final String E_TYPE="type";
	//接收用户
	public static final String E_TO_USERID="toUserId";
	//发送时间
	public static final String E_SEND_TIME="sendTime";
	
	//单人建议消息类型
	public static final String TITLE_SUUGEST="1";
	//注销消息类型
	public static final String TITLE_LOG_OUT="8";
	//系统管理正式平台
	public static final String TITLE_SYS_MGE_FORMAL="16";
	//系统管理测试平台
	public static final String TITLE_SYS_MGE_TEST="10000";
	
}
