/*
 * Builds the client's REST requests and turns the server's JSON replies back into objects. Each
 * submit or query method puts its arguments into a DataFromClient. The payload is usually a
 * Gson-serialized map or bean; login and logout use fastjson, and a few pass a string through raw.
 * Each request is tagged with a processor id, a job dispatch id and an action id, then sent
 * through the default service of the HttpServiceFactory4AJASONImpl singleton, and the resulting
 * DataFromServer is returned untouched. The parse methods take reply JSON text and either map it
 * with Gson onto an entity or typed list, or check it with fastjson and hand the same string back.
 * There are no fields and every method is static, so methods do not depend on each other or on any
 * call order.
 */
package com.renvovan.rainbowchat.network.http;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsatec.epc.common.util.RestHashMap;
import com.selsatec.framework.dto.DataFromClient;
import com.selsatec.framework.dto.DataFromServer;
import com.selsatec.framework.dto.LogoutInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.common.dto.AutoUpdateInfoFromServer;
import com.renvovan.rainbowchat.http.logic.dto.GiftProcessResult;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.http.logic.dto.GroupMemberEntity;
import com.renvovan.rainbowchat.http.logic.dto.OfflineMsgDTO;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_friend.dto.DestroyDto;
import com.renvovan.rainbowchat.logic.chat_friend.secrt.bean.SecurityCodeBean;
import com.renvovan.rainbowchat.logic.more.bean.DestroyBean;
import com.renvovan.rainbowchat.logic.more.bean.VerifyBean;
import com.renvovan.rainbowchat.logic.register.bean.LoginInfo2;
import com.renvovan.rainbowchat.logic.register.bean.UserRegisterDTO;
import com.renvovan.rainbowchat.logic.register.bean.VerificationCodePostBean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Has no fields and no constructor logic. Every member is a static method, so nothing here needs
 * to be created or initialised before a call.
 */
public class HttpRestHelper
{
	/**
	 * <br>登陆请求提交。
	 * @param loginInfo 登陆信息实体对象
	 * @return 服务端返回结果
	 */
	public static DataFromServer submitLoginToServer(LoginInfo2 loginInfo)
	{
		// Login and logout are the only two requests serialized with fastjson's JSON.toJSONString
		// rather than Gson. fastjson derives names from getters while Gson reads fields, so a bean
		// edited for one may not serialize the same way under the other. Processor 1009 is set
		// alone, with no dispatch or action id.
		DataFromClient d = DataFromClient.n()
            .setProcessorId(1009)
            .setNewData(JSON.toJSONString(loginInfo));
		// The DataFromServer comes back exactly as the service returned it; nothing here checks
		// success, so a caller has to inspect it before handing any content to a parse method.
		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(d);
	}
	/**
	 * <br>登陆请求服务端返回结果解析
	 * @param json 服务端返回的JSON数据
	 * @return 当前用户实体对象
	 */
	public static RosterElementEntity parseLoginFromServer(String json)
	{
		//------------------ 创建Gson对象并进行解析
		//首先获得Gson对象
		Gson gson = new Gson();
		// Gson maps the reply onto RosterElementEntity by field name. JSON keys with no matching
		// field are ignored, and fields absent from the JSON keep their Java defaults. A null json
		// string yields null rather than an exception.
		return gson.fromJson(json, RosterElementEntity.class);
	}

	/**
	 * <br>注销请求提交。
	 * @param logoutInfo 注销请求实体对象
	 * @return 服务端返回结果
	 */
	public static DataFromServer submitLogoutToServer(LogoutInfo logoutInfo)
	{
		// Processor -2 is the only negative id in the class. Like login and the update check, this
		// request sets no dispatch or action id.
		DataFromClient d = DataFromClient.n()
		.setProcessorId(-2)
		.setNewData(JSON.toJSONString(logoutInfo));

		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(d);
	}


	//---------------------------------------------------------------------------------------------- 模块： 自动更新
	/**
	 * <br>检查更新请求提交。
	 * @param jsonData 请求数据
	 * @return 服务端返回结果
	 */
	public static DataFromServer submitCheckUpdateToServer(String jsonData)
	{
		// jsonData goes in verbatim, so it must already be the JSON text the server expects; no
		// serialization or validation happens here.
		DataFromClient d = DataFromClient.n()
		.setProcessorId(1010)
		.setNewData(jsonData);
		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(d);
	}
	/**
	 * <br>自动更新结果解析
	 * @param json 服务端返回的JSON数据
	 * @return 自动更新结果解析实体对象
	 */
	public static AutoUpdateInfoFromServer parseCheckUpdateFromServer(String json)
	{
		//------------------ 创建Gson对象并进行解析
		//首先获得Gson对象
		Gson gson = new Gson();
		// This is the same single-object Gson mapping as the login parse, here onto
		// AutoUpdateInfoFromServer; malformed JSON makes Gson throw JsonSyntaxException.
		return gson.fromJson(json, AutoUpdateInfoFromServer.class);
	}

	//---------------------------------------------------------------------------------------------- 模块： 我的好友

	/**
	 * <br>删除好友请求提交。
	 * @param userId 当前用户ID
	 * @param friendId 好友ID
	 * @return 服务端返回结果
	 */
    		public static DataFromServer submitDeleteFriendToServer(String userId, String friendId)
    		{
    			// A plain HashMap is used here where later methods use RestHashMap; Gson writes
    			// either as one JSON object, e.g. userId u1 and friendId u2 become an object with
    			// members local_uid u1 and friend_uid u2, in the map's iteration order.
    			HashMap<String, Object> params = new HashMap<String, Object>();
    			params.put("local_uid", userId);
    			params.put("friend_uid", friendId);

    			// Action 7 recurs under many dispatch ids in this class, so a request is
    			// identified by the whole processor, dispatch and action triple, never by the
    			// action alone.
    			DataFromClient d = DataFromClient.n()
                .setProcessorId(1008)
                .setJobDispatchId(5) // 5表示：我的好友
                .setActionId(7) // 7表示：删除好友
                .setNewData((new Gson()).toJson(params));

    			return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(d);
    		}

    		/**
    		 * <br>验证码请求提交。
    		 * @param verificationCodePostBean 验证码请求实体对象
    		 * @param type 操作类型
    		 * @return 服务端返回结果
    		 */
    	public static DataFromServer submitVerificationToServer(VerificationCodePostBean verificationCodePostBean,int type)
    	{
    		// The caller's type becomes the action id, so this one method serves several
    		// verification-code operations under processor 1017, dispatch 1. submitVCLoginToServer
    		// sends the same triple with the action fixed at 4.
    		DataFromClient d = DataFromClient.n()
                .setProcessorId(1017)
                .setJobDispatchId(1)
                .setActionId(type)
                .setNewData((new Gson()).toJson(verificationCodePostBean));

    		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(d);

          }
    	/**
    	 * <br>返回值解析（原样返回）
    	 * @param json 服务端返回的JSON数据
    	 * @return 服务端返回的JSON数据
    	 */
        	public static String SelfDestructionFromServer(String json)
        	{
        // This method only logs the reply at error level and returns it. Unlike the parse methods
        // that call JSONObject.parseObject, it lets malformed text through unchecked.
        Log.e("验证码验证返回值",json);
        		return json;
        	}

    	/**
    	 * This has the same shape as submitVerificationToServer except for processor 1020. The
    	 * bean is serialized with Gson and type becomes the action id.
    	 */
    	public static DataFromServer submitVpnToServer(VerificationCodePostBean verificationCodePostBean,int type)
    	{
    		DataFromClient d = DataFromClient.n()
                .setProcessorId(1020)
                .setJobDispatchId(1)
                .setActionId(type)
                .setNewData((new Gson()).toJson(verificationCodePostBean));

    		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(d);

          }
    	/**
    	 * <br>返回值解析（原样返回）
    	 * @param json 服务端返回的JSON数据
    	 * @return 服务端返回的JSON数据
    	 */
        	public static String parseVpnFromServer(String json)
        	{
        // Pass-through: the text is logged and returned without any parsing, so a caller receives
        // whatever the server sent.
        Log.e("返回值",json);
        		return json;
        	}

    	/**
    	 * This reuses processor 1008, dispatch 1, the pair the register and profile-edit requests
    	 * use, so the caller's type alone decides which triple goes out. For example, type 7
    	 * produces the same ids as submitRegisterToServer, and type 8 the same ids as the profile
    	 * edits, with only the payload differing.
    	 */
    	public static DataFromServer submitDestroyDToServer(DestroyDto.DataDTO dto, int type)
    	{
    		DataFromClient d = DataFromClient.n()
                .setProcessorId(1008)
                .setJobDispatchId(1)
                .setActionId(type)
                .setNewData((new Gson()).toJson(dto));

    		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(d);

          }
    	/**
    	 * <br>验证码验证返回值解析（原样返回）
    	 * @param json 服务端返回的JSON数据
    	 * @return 服务端返回的JSON数据
    	 */
        	public static String parseVerificationFromServer(String json)
        	{
        // This is the same pass-through as parseVpnFromServer: it logs the text, returns it and
        // does not validate it.
        Log.e("验证码验证返回值",json);
        		return json;
        	}

    	/**
    	 * The action is fixed at 4 under processor 1017, dispatch 1; the request is otherwise
    	 * identical to what submitVerificationToServer sends with type 4.
    	 */
    	public static DataFromServer submitVCLoginToServer(VerificationCodePostBean verificationCodePostBean)
    	{
    		DataFromClient d = DataFromClient.n()
                .setProcessorId(1017)
                .setJobDispatchId(1)
                .setActionId(4)
                .setNewData((new Gson()).toJson(verificationCodePostBean));

    		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(d);

          }
    	/**
    	 * <br>返回值解析（原样返回）
    	 * @param json 服务端返回的JSON数据
    	 * @return 服务端返回的JSON数据
    	 */
        	public static String parseVCLoginFromServer(String json)
        	{
        // The reply is logged before the parse check, so even text that makes parseObject throw
        // has already reached the log.
        Log.e("返回值",json);
        // 解析一次，非法的JSON会在这里抛出异常
        JSONObject.parseObject(json);
        		// The original text is returned, not the parsed object, so the caller parses it
        		// again for the fields it needs.
        		return json;
        	}

    	/**
    	 * type must be a decimal integer string. Integer.valueOf throws NumberFormatException for
    	 * null or non-numeric text before anything is sent; for example, 8 as a string becomes
    	 * action 8.
    	 */
    	public static DataFromServer submitDestroyBeanSendToServer(DestroyBean.DataDTO dataDTO, String type)
    	{
    		DataFromClient d = DataFromClient.n()
                .setProcessorId(1019)
                .setJobDispatchId(1)
                .setActionId(Integer.valueOf(type))
                .setNewData((new Gson()).toJson(dataDTO));

    		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(d);

          }

    	/**
    	 * This uses the same processor 1019, dispatch 1 as the destroy request above. Only the
    	 * bean class differs, so on the wire the two are told apart by the action id taken from
    	 * type and by the payload's member names.
    	 */
    	public static DataFromServer submitVerifySendToServer(VerifyBean.DataDTO dataDTO, String type)
    	{
    		DataFromClient d = DataFromClient.n()
                .setProcessorId(1019)
                .setJobDispatchId(1)
                .setActionId(Integer.valueOf(type))
                .setNewData((new Gson()).toJson(dataDTO));

    		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(d);

          }

           	/**
           	 * This is a third sender on 1019/1, this time with the verification-code bean. Three
           	 * methods share this pair and are separated only by the caller's type and the shape of
           	 * the payload.
           	 */
           	public static DataFromServer submitVerifyToServer(VerificationCodePostBean verificationCodePostBean, String type)
    	{
    		DataFromClient d = DataFromClient.n()
                .setProcessorId(1019)
                .setJobDispatchId(1)
                .setActionId(Integer.valueOf(type))
                .setNewData((new Gson()).toJson(verificationCodePostBean));

    		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(d);

          }

    	public static String parseVerifyVCFromServer(String json)
    	{
    		// The reply is logged before it is parsed with fastjson, so invalid JSON is still
    		// recorded when the next step throws. A successful call returns the untouched string.
    		Log.e("返回值",json);
        // 解析一次，非法的JSON会在这里抛出异常
        JSONObject.parseObject(json);
        return json;
    	}

    		/**
    		 * This uses the same 1017/1 pair as submitVerificationToServer, but type arrives as a
    		 * String and goes through Integer.valueOf. For example, 3 as a string here and the int
    		 * 3 there produce the same ids.
    		 */
    		public static DataFromServer submitVCToServer(VerificationCodePostBean verificationCodePostBean, String type)
    		{
    			DataFromClient d = DataFromClient.n()
    .setProcessorId(1017)
    .setJobDispatchId(1)
    .setActionId(Integer.valueOf(type))
    .setNewData((new Gson()).toJson(verificationCodePostBean));

    			return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(d);

    		  }

    	/**
    	 * This follows the same log, validate and return steps as parseVerifyVCFromServer. Only
    	 * text that fastjson accepts reaches the return.
    	 */
    	public static String parseVCFromServer(String json)
    	{
    		Log.e("返回值",json);
    // 解析一次，非法的JSON会在这里抛出异常
    JSONObject.parseObject(json);
    return json;
    	}

    		/**
    		 * The body matches submitVCToServer line for line, so a bind request differs from the
    		 * other 1017/1 requests only by the type the caller supplies.
    		 */
    		public static DataFromServer submitBindVCToServer(VerificationCodePostBean verificationCodePostBean, String type)
    		{
    			DataFromClient d = DataFromClient.n()
    .setProcessorId(1017)
    .setJobDispatchId(1)
    .setActionId(Integer.valueOf(type))
    .setNewData((new Gson()).toJson(verificationCodePostBean));

    			return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(d);

    		  }

    	/**
    	 * This is identical to parseVCFromServer: the text is logged, checked with fastjson, and
    	 * returned unchanged.
    	 */
    	public static String parseBindVCFromServer(String json)
    	{
    		Log.e("返回值",json);
    // 解析一次，非法的JSON会在这里抛出异常
    JSONObject.parseObject(json);
    return json;
    	}

    	/**
    	 * <br>安全码请求提交。
    	 * @param dataDTO 安全码请求实体对象
    	 * @param type 操作类型
    	 * @return 服务端返回结果
    	 */
    	public static DataFromServer submitUserVCToServer(SecurityCodeBean dataDTO, String type)
    	{
    		// Processor 1018 with dispatch 27 appears only here. The security-code bean is written
    		// by Gson and type becomes the action id after Integer.valueOf, which throws for
    		// non-numeric text.
    		DataFromClient d = DataFromClient.n()
                .setProcessorId(1018)
                .setJobDispatchId(27)
                .setActionId(Integer.valueOf(type))
                .setNewData((new Gson()).toJson(dataDTO));

    		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(d);

          }
    	/**
    	 * <br>返回值解析（原样返回）
    	 * @param json 服务端返回的JSON数据
    	 * @return 服务端返回的JSON数据
    	 */
        	public static String parseUserVCFromServer(String json)
        	{
        // The text is logged, confirmed to parse with fastjson, and returned as received; the
        // parsed object is dropped.
        Log.e("返回值",json);
        // 解析一次，非法的JSON会在这里抛出异常
        JSONObject.parseObject(json);
        		return json;
        	}


        	/**
    		 * <br>注册请求提交。
    		 * @param userRegisterDTO 注册信息实体对象
    		 * @return 服务端返回结果
    		 */
    		public static DataFromServer submitRegisterToServer(UserRegisterDTO userRegisterDTO)
    		{
    			// Register shares 1008/1 with the profile edits. Action 7 separates it from action
    			// 8 (profile fields) and action 9 (password).
    			DataFromClient d = DataFromClient.n()
                .setProcessorId(1008)
                .setJobDispatchId(1)
                .setActionId(7)
                .setNewData((new Gson()).toJson(userRegisterDTO));

    			return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(d);
    		}
    		/**
    		 * <br>注册返回值
    		 * @param json 服务端返回的JSON数据
    		 * @return 新用户ID
    		 */
    		public static String parseRegisterFromServer(String json)
    		{
    			// This reads the new_uid member of the reply object. fastjson's getString returns
    			// null when the key is absent and converts a numeric value with toString, e.g. a
    			// reply whose new_uid is the number 400070 gives the string 400070. Invalid JSON
    			// throws JSONException.
    			return JSONObject.parseObject(json).getString("new_uid");
    		}

    /**
	 * <br>提交修改用户基本信息请求。
	 * @param userId 当前用户ID
	 * @param nickNaem 中文名
	 * @param sex 性别
	 * @return 服务端返回结果
	 */
	public static DataFromServer submitUserBaseInfoModifiyToServer(String nickNaem, String sex, String userId)
	{
		// The name-and-sex edit, the birthday edit and the hobby edit all send action 8 under
		// 1008/1. They differ only in which keys accompany uid: nickName and sex here,
		// user_birthday or user_hobby_tag in the other two.
		DataFromClient d = DataFromClient.n()
        .setProcessorId(1008)
        .setJobDispatchId(1)
        .setActionId(8)
        .setNewData((new Gson()).toJson(
        		RestHashMap.n()
        		.p("nickName", nickNaem)
        		.p("sex", sex)
        		.p("sex", sex)
        		.p("uid", userId)));

		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(d);
	}
	/**
	 * <br>提交修改用户出生日期请求。
	 * @param birthday 出生日期
	 * @param userId 当前用户ID
	 * @return 服务端返回结果
	 */
	public static DataFromServer submitUserBirthdayToServer(String birthday, String userId)
	{
		// Only user_birthday and uid are sent. The birthday string is passed on as given, with no
		// format check in this method.
		DataFromClient d = DataFromClient.n()
        .setProcessorId(1008)
        .setJobDispatchId(1)
        .setActionId(8)
        .setNewData((new Gson()).toJson(
        		RestHashMap.n()
        		.p("user_birthday", birthday)
        		.p("uid", userId)));

		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(d);
	}
	/**
	 * <br>提交修改用户个人爱好请求。
	 * @param hobbyTag 个人爱好
	 * @param userId 当前用户ID
	 * @return 服务端返回结果
	 */
	public static DataFromServer submitUserHobbyTagToServer(String hobbyTag, String userId)
	{
		// This has the same shape as the birthday edit, with user_hobby_tag in place of
		// user_birthday.
		DataFromClient d = DataFromClient.n()
        .setProcessorId(1008)
        .setJobDispatchId(1)
        .setActionId(8)
        .setNewData((new Gson()).toJson(
        		RestHashMap.n()
        		.p("user_hobby_tag", hobbyTag)
        		.p("uid", userId)));

		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(d);
	}
	/**
	 * <br>提交修改用户密码请求。
	 * @param oldPsw 原密码
	 * @param psw 新密码
	 * @param userId 当前用户ID
	 * @return 服务端返回结果
	 */
	public static DataFromServer submitUserPasswordModifiyToServer(String oldPsw, String psw, String userId)
	{
		// This is action 9 under 1008/1. uid, old_psw and psw travel together in one JSON object
		// built from the three arguments.
		DataFromClient d = DataFromClient.n()
        .setProcessorId(1008)
        .setJobDispatchId(1)
        .setActionId(9)
        .setNewData((new Gson()).toJson(
        		RestHashMap.n()
        		.p("uid", userId)
        		.p("old_psw", oldPsw)
        		.p("psw", psw)));

		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(d);
	}
	/**
	 * <br>提交修改“此刻心情”请求。
	 * @param whatsUp 此刻心情
	 * @param userId 当前用户ID
	 * @return 服务端返回结果
	 */
	public static DataFromServer submitUserWhatsUpModifiyToServer(String whatsUp, String userId)
	{
		// This is action 22 under 1008/1, carrying the whats_up text next to uid.
		DataFromClient d = DataFromClient.n()
        .setProcessorId(1008)
        .setJobDispatchId(1)
        .setActionId(22)
        .setNewData((new Gson()).toJson(
        		RestHashMap.n()
        		.p("uid", userId)
        		.p("whats_up", whatsUp)));

		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(d);
	}
	/**
	 * <br>提交修改“个人介绍”请求。
	 * @param userDesc 个人介绍内容
	 * @param userId 当前用户ID
	 * @return 服务端返回结果
	 */
	public static DataFromServer submitUserOtherCaptionModifiyToServer(String userDesc, String userId)
	{
		// This is action 24 under 1008/1 for user_desc. Keys in this group use snake_case, while
		// the friend-remarks request below uses userID and friendID.
		DataFromClient d = DataFromClient.n()
        .setProcessorId(1008)
        .setJobDispatchId(1)
        .setActionId(24)
        .setNewData((new Gson()).toJson(
        		RestHashMap.n()
        		.p("uid", userId)
        		.p("user_desc", userDesc)));

		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(d);
	}

	/**
	 * <br>更新当前用户对其好友的备注信息。
	 * @param userId 当前用户ID
	 * @param friendId 好友ID
	 * @param remarks 备注
	 * @return 服务端返回结果
	 */
	public static DataFromServer submitUFriendRemarksModifiyToServer(String userId, String friendId, String remarks)
	{
		// Dispatch 5 is shared with friend deletion, but action 9 makes this the remarks update.
		// Its payload keys are userID and friendID, where deletion sends local_uid and friend_uid.
		DataFromClient d = DataFromClient.n()
        .setProcessorId(1008)
        .setJobDispatchId(5)
        .setActionId(9)
        .setNewData((new Gson()).toJson(
        		RestHashMap.n()
        		.p("userID", userId)
        		.p("friendID", friendId)
        		.p("remarks", remarks)));

		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(d);
	}

	/**
	 * <br>获取本人的好友列表请求。
	 * @param friendId 请求数据
	 * @return 服务端返回结果
	 */
	public static DataFromServer submitGetRosterToServer(String friendId)
	{
		// friendId is set as bare new data with no JSON wrapping. Most requests here wrap their
		// data in JSON, so the server receives the plain string in this case.
		DataFromClient d = DataFromClient.n()
        .setProcessorId(1008)
        .setJobDispatchId(2)
        .setActionId(7)
        .setNewData(friendId);

		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(d);
	}
	/**
	 * <br>获取本人好友列表服务端返回结果解析
	 * @param json 服务端返回的JSON数据
	 * @return 服务端返回的好友列表实体集合
	 */
	public static ArrayList<RosterElementEntity> parseGetRosterFromServer(String json)
	{
		//------------------ 创建Gson对象并进行解析
		//首先获得Gson对象
		Gson gson = new Gson();
		// An anonymous TypeToken subclass keeps the element type at runtime, which erasure would
		// drop from a plain ArrayList class. Without it, Gson would fill the list with generic
		// maps instead of RosterElementEntity objects. An empty array gives an empty list, and
		// null input gives null.
		ArrayList<RosterElementEntity> rosters = gson.fromJson(json, new TypeToken<ArrayList<RosterElementEntity>>() {}.getType());

		return rosters;
	}

	/**
	 * <br>获取邀请好友。
	 * @param p_receiver_mail 邀请好友email
	 * @param p_local_nickname 本人名称
	 * @param p_local_mail 本人email
	 * @param p_local_uid 本人uid
	 * @return 服务端返回结果
	 */
	public static DataFromServer submitInviteFriendToServer(String p_receiver_mail, String p_local_nickname, String p_local_mail, String p_local_uid)
	{
		// This is dispatch 3, action 7. The invite carries the receiver's mail plus the sender's
		// nickname, mail and uid.
		DataFromClient d = DataFromClient.n()
        .setProcessorId(1008)
        .setJobDispatchId(3)
        .setActionId(7)
        .setNewData((new Gson()).toJson(
        		RestHashMap.n()
        		.p("receiver_mail", p_receiver_mail)
        		.p("local_nickname", p_local_nickname)
        		.p("local_mail", p_local_mail)
        		.p("local_uid", p_local_uid)));
		// This flags that no result data is wanted from the server. It must be set before
		// sendObjToServer, because the request object is sent as it stands at that call.
		d.setDoInput(false);
		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(d);
	}

	/**
	 * <br>查询用户信息请求。
	 * @param use_mail 是否按email查询
	 * @param friend_mail 好友email
	 * @param friend_uid 好友uid
	 * @param type 查询方式
	 * @return 服务端返回结果
	 */
	public static DataFromServer submitGetFriendInfoToServer(boolean use_mail, String friend_mail, String friend_uid,String type)
	{
		// The logged-in user is read from the IM client manager at call time. getLocalUserInfo
		// must return a user here, since its uid is sent as user_id and a null would throw when
		// getUser_uid is called.
		RosterElementEntity currentUserInfo = MyApplication.getInstance(MyApplication.getContext()).getIMClientManager().getLocalUserInfo();
		// use_mail is sent as the string 1 or 0 rather than a JSON boolean, e.g. true becomes
		// use_mail 1. type goes out under the key inquiryMode.
		DataFromClient d = DataFromClient.n()
        .setProcessorId(1008)
        .setJobDispatchId(3)
        .setActionId(8)
        .setNewData((new Gson()).toJson(
        		RestHashMap.n()
        				.p("user_id", currentUserInfo.getUser_uid())
        				.p("use_mail", use_mail?"1":"0")
        		.p("friend_mail", friend_mail)
        		.p("friend_uid", friend_uid)
                        .p("inquiryMode",type)));
                Log.e("TAG", "Http请求: -----doInBackground发起请求-------类型--" + type);

		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(d);
	}
	/**
	 * <br>查询用户信息服务端返回结果解析
	 * @param json 服务端返回的JSON数据
	 * @return 用户信息实体对象
	 */
	public static RosterElementEntity parseGetFriendInfoFromServer(String json)
	{
                // The raw reply is logged before the mapping. The mapping itself is the same
                // single-object Gson parse used for login.
                Log.e("RosterElementEntity", "parseGetFriendInfoFromServer: "+json);
                //------------------ 创建Gson对象并进行解析
		//首先获得Gson对象
		Gson gson = new Gson();
		RosterElementEntity rosters = gson.fromJson(json, RosterElementEntity.class);

		return rosters;
	}

	/**
     * <br>找回密码请求。
     * @param jsonData 请求数据
     * @return 服务端返回结果
     */
    public static DataFromServer submitForgotPasswordToServer(String jsonData)
    {
            // jsonData is sent verbatim as dispatch 3, action 9 under 1008. The line below means
            // the caller gets no useful result content back.
            DataFromClient d = DataFromClient.n()
        .setProcessorId(1008)
        .setJobDispatchId(3)
        .setActionId(9)
        .setNewData(jsonData);
            d.setDoInput(false);// 客户端表示不需要服务端的返回结果

            return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(d);
    }

    /**
     * <br>随机找朋友请求。
     * @param local_uid 本人uid
     * @param sex_condition 性别条件
     * @param online_condition 在线状态条件
     * @return 服务端返回结果
     */
    public static DataFromServer submitGetRandomFindFriendsToServer(String local_uid, String sex_condition, String online_condition)
    {
            // This is dispatch 3, action 23. The sex and online conditions are passed as strings,
            // with no checking of their values here.
            DataFromClient d = DataFromClient.n()
        .setProcessorId(1008)
        .setJobDispatchId(3)
        .setActionId(23)
        .setNewData((new Gson()).toJson(
        		RestHashMap.n()
                .p("local_uid", local_uid)
                .p("sex_condition", sex_condition)
                .p("online_condition", online_condition)
            	));

		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(d);
    }
    /**
	 * <br>随机找朋友 网络请求返回值解析。
	 * @param json 服务端返回的json数据
	 * @return
	 */
	public static ArrayList<RosterElementEntity> parseGetRandomFindFriendsFromServer(String json)
	{
		//------------------ 创建Gson对象并进行解析
		//首先获得Gson对象
		Gson gson = new Gson();
		// This uses the same TypeToken list parse as the roster reply, so both replies must be
		// JSON arrays of RosterElementEntity-shaped objects.
		ArrayList<RosterElementEntity> rosters = gson.fromJson(json, new TypeToken<ArrayList<RosterElementEntity>>() {}.getType());

		return rosters;
	}

	//---------------------------------------------------------------------------------------------- 模块： 用于解决用户离线时候的请求一致性问题
	public static DataFromServer submitGetOfflineAddFriendsReqToServer(String jsonData)
    {
            // Dispatch 4 is shared with the offline chat message fetch (action 8). This one,
            // action 7, sends the caller's JSON text unchanged.
            DataFromClient d = DataFromClient.n()
        .setProcessorId(1008)
        .setJobDispatchId(4)
        .setActionId(7)
        .setNewData(jsonData);

        return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(d);
    }
    /**
	 * <br>获取离线期间的添加好友请求列表。
	 * @param json 服务端返回的json数据
	 * @return
	 */
	public static ArrayList<RosterElementEntity> parseGetOfflineAddFriendsReqFromServer(String json)
	{
		//------------------ 创建Gson对象并进行解析
		//首先获得Gson对象
		Gson gson = new Gson();
		// This is the same list parse as the roster reply; a non-array reply makes Gson throw
		// JsonSyntaxException.
		ArrayList<RosterElementEntity> rosters = gson.fromJson(json, new TypeToken<ArrayList<RosterElementEntity>>() {}.getType());

		return rosters;
	}

    public static DataFromServer submitGetOfflineChatMessagesToServer(String p_user_uid, String p_from_user_uid)
    {
            // This is dispatch 4, action 8. user_uid and from_user_uid are both sent, so the query
            // is scoped by the pair of uids.
            DataFromClient d = DataFromClient.n()
        .setProcessorId(1008)
        .setJobDispatchId(4)
        .setActionId(8)
        .setNewData((new Gson()).toJson(
        		RestHashMap.n()
                .p("user_uid", p_user_uid)
                .p("from_user_uid", p_from_user_uid)
            	));

    		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(d);
    }
    public static ArrayList<OfflineMsgDTO> parseGetOfflineChatMessagesFromServer(String json)
	{
		//------------------ 创建Gson对象并进行解析
		//首先获得Gson对象
		Gson gson = new Gson();
		// The TypeToken keeps OfflineMsgDTO as the element type. An empty JSON array yields an
		// empty list, not null.
		ArrayList<OfflineMsgDTO> offlineMSgList = gson.fromJson(json, new TypeToken<ArrayList<OfflineMsgDTO>>() {}.getType());

		return offlineMSgList;
	}

    //---------------------------------------------------------------------------------------------- 模块：个人中心
	/**
     * <br>图片或语音删除请求。
     * @param resourceId 资源ID
     * @param file_name 文件名
     * @param res_type 资源类型
     * @return 服务端返回结果
     */
    public static DataFromServer submitDeleteProfileBinaryToServer(String resourceId, String file_name, String res_type)
    {
            // Dispatch 10 groups the profile photo and voice requests: action 7 deletes, 8 counts,
            // 9 lists and 22 previews. Here res_type is sent as a string under the camelCase key
            // resType.
            DataFromClient d = DataFromClient.n()
        .setProcessorId(1008)
        .setJobDispatchId(10)
        .setActionId(7)
        .setNewData((new Gson()).toJson(
        		RestHashMap.n()
        		.p("resourceId", resourceId)
        		.p("fileName", file_name)
        		.p("resType", res_type)));

    		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(d);
    }

    /**
     * <br>获取照片、语音条数请求。
     * @param user_uid 当前用户uid
     * @return 服务端返回结果
     */
    public static DataFromServer queryPhotosOrVoicesCountFromServer(String user_uid)
    {
            // Only user_uid is sent under dispatch 10, action 8.
            DataFromClient d = DataFromClient.n()
        .setProcessorId(1008)
        .setJobDispatchId(10)
        .setActionId(8)
        .setNewData((new Gson()).toJson(
        		RestHashMap.n()
        		.p("user_uid", user_uid)));

    		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(d);
    }
    /**
     * <br>获取图片或语音列表数据请求。
     * @param user_uid 当前用户uid
     * @param res_type 资源类型
     * @return 服务端返回结果
     */
    public static DataFromServer queryPhotosOrVoicesListFromServer(String user_uid, int res_type)
    {
            // res_type is an int here, so Gson writes it as a JSON number under res_type. The
            // delete request sends its type as a string under resType instead.
            DataFromClient d = DataFromClient.n()
        .setProcessorId(1008)
        .setJobDispatchId(10)
        .setActionId(9)
        .setNewData((new Gson()).toJson(
    		RestHashMap.n()
    		.p("user_uid", user_uid)
    		.p("res_type", res_type)));

    		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(d);
    }
    /**
     * <br>获取照片预览列表数据请求。
     * @param user_uid 当前用户uid
     * @return 服务端返回结果
     */
    public static DataFromServer queryPhotosPreviewListFromServer(String user_uid)
    {
            // This is dispatch 10, action 22, carrying only user_uid, like the count request.
            DataFromClient d = DataFromClient.n()
        .setProcessorId(1008)
        .setJobDispatchId(10)
        .setActionId(22)
        .setNewData((new Gson()).toJson(
    		RestHashMap.n()
    		.p("user_uid", user_uid)));

    		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(d);
    }

	//---------------------------------------------------------------------------------------------- 模块：积分与礼物相关

    /**
	 * 	获取用户积分的请求。
	 * @param userUid 当前用户uid
	 * @return 服务端返回结果
	 */
    public static DataFromServer queryUserScoreFromServer(String userUid)
    {
            // Processor 1012, dispatch 21 covers the score and gift requests. Actions 7, 8, 9, 22,
            // 23 and 24 each belong to one method in this section.
            DataFromClient d = DataFromClient.n()
        .setProcessorId(1012)
        .setJobDispatchId(21)
        .setActionId(7)
        .setNewData((new Gson()).toJson(
        		RestHashMap.n()
                .p("user_uid", userUid)));

    		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(d);
    }

    /**
	 * 	赠送礼物的请求。
	 * @param srcUid 自己uid
	 * @param destUid 好友uid
	 * @param gifIdent 礼物资源id
	 * @return 服务端返回结果
	 */
    public static DataFromServer submitSendGifToFriendFromServer(String srcUid, String destUid, String gifIdent)
    {
            // The gift key here is gift_ident, while the gift-history query below sends gif_ident.
            // Each spelling must be kept as it is for its own request.
            DataFromClient d = DataFromClient.n()
        .setProcessorId(1012)
        .setJobDispatchId(21)
        .setActionId(8)
        .setNewData((new Gson()).toJson(
        		RestHashMap.n()
                .p("src_uid", srcUid)
                .p("dest_uid", destUid)
        .p("gift_ident", gifIdent)));

    		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(d);
    }
    public static GiftProcessResult parseSendGifToFriendFromServer(String json)
	{
		//------------------ 创建Gson对象并进行解析
		//首先获得Gson对象
		Gson gson = new Gson();
		// The reply is mapped onto GiftProcessResult. The score-collection reply below is read
		// into the same type.
		GiftProcessResult processResult = gson.fromJson(json, GiftProcessResult.class);

		return processResult;
	}

    /**
	 * 	领取积分的请求。
	 * @param srcUid 自己uid
	 * @return 服务端返回结果
	 */
    public static DataFromServer submitGiftToJifenFromServer(String srcUid)
    {
            // Only src_uid is sent. The reply comes back in the same GiftProcessResult shape as a
            // gift send.
            DataFromClient d = DataFromClient.n()
        .setProcessorId(1012)
        .setJobDispatchId(21)
        .setActionId(9)
        .setNewData((new Gson()).toJson(
        		RestHashMap.n()
            .p("src_uid", srcUid)));

    		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(d);
    }
    public static GiftProcessResult parseGiftToJifenFromServer(String json)
	{
		//------------------ 创建Gson对象并进行解析
		//首先获得Gson对象
		Gson gson = new Gson();
		// This is the same Gson mapping as parseSendGifToFriendFromServer, so both replies share
		// one result layout.
		GiftProcessResult processResult = gson.fromJson(json, GiftProcessResult.class);

		return processResult;
	}


    /**
	 * 	查询本地用户收取礼物记录的请求。
	 * @param localUid 自己uid
	 * @param gifIdent 送的礼物id
	 * @return 服务端返回结果
	 */
    public static DataFromServer queryUserGifHistoryFromServer(String localUid, String gifIdent)
    {
            // This is action 22. local_uid and gif_ident are sent together to scope the history to
            // one gift.
            DataFromClient d = DataFromClient.n()
        .setProcessorId(1012)
        .setJobDispatchId(21)
        .setActionId(22)
        .setNewData((new Gson()).toJson(
        		RestHashMap.n()
                .p("local_uid", localUid)
        .p("gif_ident", gifIdent)));

    		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(d);
    }

    /**
	 * 	查询本地用户礼物的请求。
	 * @param localUid 自己uid
	 * @return 服务端返回结果
	 */
    public static DataFromServer queryUserGifsFromServer(String localUid)
    {
            // This is action 23, carrying only local_uid.
            DataFromClient d = DataFromClient.n()
        .setProcessorId(1012)
        .setJobDispatchId(21)
        .setActionId(23)
        .setNewData((new Gson()).toJson(
        		RestHashMap.n()
                .p("local_uid", localUid)));

    		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(d);
    }

    /**
	 * 	获得礼物信息列表的请求。
	 * @return 服务端返回结果
	 */
    public static DataFromServer queryGifsFromServer()
    {
            // This is the only request in the class with no new data set, so the three ids alone
            // describe it.
            DataFromClient d = DataFromClient.n()
        .setProcessorId(1012)
        .setJobDispatchId(21)
        .setActionId(24);

    		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(d);
    }


    //---------------------------------------------------------------------------------------------- 模块：大文件监测相关
    /**
     * <br>提交大文件在服务端有没有已上传记录的查询请求。
     * @param fileMd5 此文件MD5
     * @param userUid 当前用户uid
     * @param fileType 大文件类型
     * @return 服务端返回结果
     */
    public static DataFromServer queryBigFileInfoFromServer(String fileMd5, String userUid, int fileType)
    {
            // Processor 1015, dispatch 23 is used only by this lookup. fileType is an int and goes
            // out as a JSON number, next to the MD5 and uid strings.
            DataFromClient d = DataFromClient.n()
        .setProcessorId(1015)
        .setJobDispatchId(23)
        .setActionId(7)
        .setNewData(new Gson().toJson(
        		RestHashMap.n()
        		.p("file_md5", fileMd5)
        		.p("user_uid", userUid)
        		.p("file_type", fileType)));

    		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(d);
    }
    /**
     * <br>大文件在服务端有没有已上传记录的解析。
     * @param json 服务端返回的JSON数据
     * @return 解析后的JSON对象
     */
    public static com.alibaba.fastjson.JSONObject parseBigFileInfoFromServer(String json)
    {
            // A fastjson object is returned rather than a bean, so the caller reads whichever
            // members it needs. Malformed JSON makes parseObject throw JSONException.
            com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(json);
            return jsonObject;
    }
    // ----------------------------------------------------------------------------------------------- 模块：群组相关
	/**
	 * <br>我的群组列表请求提交。
	 * @param userUid 我的ID 用于查询我都加入了哪些群
	 * @return 服务端返回结果
	 */
	public static DataFromServer submitGetGroupsListFromServer(String userUid)
	{
		// The uid is bare new data with no JSON wrapping, like the roster and group-member list
		// requests. Dispatch 25 holds the group queries: 7 for the list, 8 for info and 9 for
		// members.
		DataFromClient d = DataFromClient.n()
        .setProcessorId(1016)
        .setJobDispatchId(25)
        .setActionId(7)
        .setNewData(userUid);

		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(d);
	}
	/**
	 * <br>我的群组列表服务端返回结果解析
	 * @param json 服务端返回的JSON数据
	 * @return 我的群组实体对象集合
	 */
	public static ArrayList<GroupEntity> parseGetGroupsListFromServer(String json)
	{
		//------------------ 创建Gson对象并进行解析
		//首先获得Gson对象
		Gson gson = new Gson();
		// The TypeToken keeps GroupEntity as the element type; without it the list would hold
		// generic maps.
		ArrayList<GroupEntity> groups = gson.fromJson(json, new TypeToken<ArrayList<GroupEntity>>() {}.getType());

		return groups;
	}


	/**
	 * <br>创建群请求提交。
	 * @param ownerUid 我的ID
	 * @param ownerNickName 我的昵称
	 * @param members 群成员列表
	 * @return 服务端返回结果
	 */
	public static DataFromServer submitCreateGroupToServer(String ownerUid, String ownerNickName, ArrayList<GroupMemberEntity> members)
	{
		// Dispatch 24 holds the group changes. members is first serialized to its own JSON string,
		// and that string becomes a value in the outer map. The outer JSON therefore carries
		// members as an escaped string, not a nested array; for example, a two-member list arrives
		// as one quoted string holding the array text.
		DataFromClient d = DataFromClient.n()
        .setProcessorId(1016)
        .setJobDispatchId(24)
        .setActionId(7)
        .setNewData((new Gson()).toJson(
        		RestHashMap.n()
                .p("owner_uid", ownerUid)
                .p("owner_nickname", ownerNickName)
                .p("members", (new Gson()).toJson(members))));

		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(d);
	}
	/**
	 * <br>创建群服务端返回结果解析
	 * @param json 服务端返回的JSON数据
	 * @return 群实体对象，服务端返回"0"时为null
	 */
	public static GroupEntity parseCreateGroupFromServer(String json)
	{
		// A bare 0 reply returns null before Gson sees it. Any other text goes to Gson, which
		// throws JsonSyntaxException on malformed input.
		if("0".equals(json))
			return null;
		else
		{
			//------------------ 创建Gson对象并进行解析
			//首先获得Gson对象
			Gson gson = new Gson();
			GroupEntity gin = gson.fromJson(json, GroupEntity.class);
			return gin;
		}
	}


	/**
	 * <br>群基本信息请求提交。
	 * @param gid 群ID
	 * @param myUserId 我的ID
	 * @return 服务端返回结果
	 */
	public static DataFromServer submitGetGroupInfoToServer(String gid, String myUserId)
	{
		// This is dispatch 25, action 8. It asks for one group's info and sends the caller's uid
		// as my_user_id.
		DataFromClient d = DataFromClient.n()
        .setProcessorId(1016)
        .setJobDispatchId(25)
        .setActionId(8)
        .setNewData((new Gson()).toJson(
        		RestHashMap.n()
                .p("gid", gid)
                .p("my_user_id", myUserId)));

		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(d);
	}
	/**
	 * <br>群基本信息服务端返回结果解析
	 * @param json 服务端返回的JSON数据
	 * @return 群基本信息实体对象
	 */
	public static GroupEntity parseGetGroupInfoFromServer(String json)
	{
		//------------------ 创建Gson对象并进行解析
		//首先获得Gson对象
		Gson gson = new Gson();
		// This is the same single-object Gson mapping as the create-group parse, but with no
		// special case for a bare 0.
		return gson.fromJson(json, GroupEntity.class);
	}

	/**
	 * <br>群名称修改提交。
	 * @param p_group_name 新群名称
	 * @param p_gid 群ID
	 * @param p_by_uid 我的ID
	 * @param p_by_nickname 我的昵称
	 * @return 服务端返回结果
	 */
	public static DataFromServer submitGroupNameModifiyToServer(String p_group_name, String p_gid, String p_by_uid, String p_by_nickname)
	{
		// This is action 8 under dispatch 24. The modifier's uid and nickname are sent along with
		// the new name and gid.
		DataFromClient d = DataFromClient.n()
        .setProcessorId(1016)
        .setJobDispatchId(24)
        .setActionId(8)
        .setNewData((new Gson()).toJson(
        		RestHashMap.n()
                .p("group_name", p_group_name)
                .p("gid", p_gid)
                .p("modify_by_uid", p_by_uid)
        		.p("modify_by_nickname", p_by_nickname)));

		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(d);
	}
	/**
	 * <br>群内昵称修改提交。
	 * @param p_nickname_ingroup 新昵称
	 * @param p_gid 群ID
	 * @param p_user_uid 我的ID
	 * @return 服务端返回结果
	 */
	public static DataFromServer submitGroupNickNameModifiyToServer(String p_nickname_ingroup, String p_gid, String p_user_uid)
	{
		// This is action 9. The new in-group nickname is sent with gid and the member's user_uid.
		DataFromClient d = DataFromClient.n()
        .setProcessorId(1016)
        .setJobDispatchId(24)
        .setActionId(9)
        .setNewData((new Gson()).toJson(
        		RestHashMap.n()
                .p("nickname_ingroup", p_nickname_ingroup)
                .p("gid", p_gid)
                .p("user_uid", p_user_uid)));

		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(d);
	}
	/**
	 * <br>群组公告修改提交。
	 * @param p_g_notice 新群公告
	 * @param p_user_uid 我的ID
	 * @param p_g_id 群ID
	 * @return 服务端返回结果
	 */
	public static DataFromServer submitGroupNoticeModifiyToServer(String p_g_notice, String p_user_uid, String p_g_id)
	{
		// This is action 22. Its keys use the g_ prefix (g_notice, g_id, g_notice_updateuid) where
		// the name and nickname edits use gid, so each request keeps its own key spelling.
		DataFromClient d = DataFromClient.n()
        .setProcessorId(1016)
        .setJobDispatchId(24)
        .setActionId(22)
        .setNewData((new Gson()).toJson(
        		RestHashMap.n()
                .p("g_notice", p_g_notice)
                .p("g_notice_updateuid", p_user_uid)
                .p("g_id", p_g_id)));

		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(d);
	}


	/**
	 * <br>群成员列表请求提交。
	 * @param gid 群ID
	 * @return 服务端返回结果
	 */
	public static DataFromServer submitGetGroupMembersListFromServer(String gid)
	{
		// gid is sent as bare new data, not wrapped in JSON.
		DataFromClient d = DataFromClient.n()
        .setProcessorId(1016)
        .setJobDispatchId(25)
        .setActionId(9)
        .setNewData(gid);

		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(d);
	}
	/**
	 * <br>群成员列表服务端返回结果解析
	 * @param json 服务端返回的JSON数据
	 * @return 群成员实体对象集合
	 */
	public static ArrayList<GroupMemberEntity> parseGetGroupMembersListFromServer(String json)
	{
		//------------------ 创建Gson对象并进行解析
		//首先获得Gson对象
		Gson gson = new Gson();
		// The TypeToken keeps GroupMemberEntity as the element type. An empty array gives an empty
		// list.
		ArrayList<GroupMemberEntity> gmeList = gson.fromJson(json, new TypeToken<ArrayList<GroupMemberEntity>>() {}.getType());

		return gmeList;
	}


	/**
	 * <br>删除/退出群成员请求提交。
	 * @param p_del_opr_uid 执行删除/退出操作者的用户ID
	 * @param p_del_opr_nickname 执行删除/退出操作者的昵称
	 * @param p_gid 群ID
	 * @param members 被删除用户id和nickname数组
	 * @return 服务端返回结果
	 */
	public static DataFromServer submitDeleteOrQuitGroupToServer(String p_del_opr_uid, String p_del_opr_nickname, String p_gid, ArrayList<ArrayList> members)
	{
		// members is a list of raw ArrayLists, each per the Javadoc holding a user id and
		// nickname. It is serialized to a string and nested like the create-group members, so a
		// list of two pairs arrives as one string holding a JSON array of two-element arrays.
		DataFromClient d = DataFromClient.n()
        .setProcessorId(1016)
        .setJobDispatchId(24)
        .setActionId(23)
        .setNewData((new Gson()).toJson(
        		RestHashMap.n()
                .p("del_opr_uid", p_del_opr_uid)
                .p("del_opr_nickname", p_del_opr_nickname)
                .p("gid", p_gid)
                .p("members", (new Gson()).toJson(members))));

		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(d);
	}
	/**
	 * <br>添加群成员请求提交。
	 * @param p_invite_uid 邀请者的用户ID
	 * @param p_invite_nickname 邀请者的昵称
	 * @param p_invite_to_gid 群ID
	 * @param members 被邀请用户id和nickname数组
	 * @return 服务端返回结果
	 */
	public static DataFromServer submitInviteToGroupToServer(String p_invite_uid, String p_invite_nickname, String p_invite_to_gid, ArrayList<ArrayList> members)
	{
		// This is action 24, with the same members encoding as deletion. invite_to_gid names the
		// target group.
		DataFromClient d = DataFromClient.n()
        .setProcessorId(1016)
        .setJobDispatchId(24)
        .setActionId(24)
        .setNewData((new Gson()).toJson(
        		RestHashMap.n()
                .p("invite_uid", p_invite_uid)
                .p("invite_nickname", p_invite_nickname)
                .p("invite_to_gid", p_invite_to_gid)
                .p("members", (new Gson()).toJson(members))));

		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(d);
	}
	/**
	 * <br>解散群请求提交。
	 * @param p_owner_uid 群主ID
	 * @param p_owner_nickname 群主昵称
	 * @param p_g_id 群id
	 * @return 服务端返回结果
	 */
	public static DataFromServer submitDismissGroupToServer(String p_owner_uid, String p_owner_nickname, String p_g_id)
	{
		// This is action 26 under dispatch 24. The owner's uid and nickname are sent with g_id.
		DataFromClient d = DataFromClient.n()
        .setProcessorId(1016)
        .setJobDispatchId(24)
        .setActionId(26)
        .setNewData((new Gson()).toJson(
        		RestHashMap.n()
                .p("owner_uid", p_owner_uid)
                .p("owner_nickname", p_owner_nickname)
                .p("g_id", p_g_id)));

		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(d);
	}
	/**
	 * <br>群转让请求提交。
	 * @param p_old_owner_uid 旧群主的用户ID
	 * @param p_new_owner_uid 新群主的用户ID
	 * @param p_new_owner_nickname 新群主的昵称
	 * @param p_g_id 群ID
	 * @return 服务端返回结果
	 */
	public static DataFromServer submitTransferGroupToServer(String p_old_owner_uid, String p_new_owner_uid, String p_new_owner_nickname, String p_g_id)
	{
		// This is action 25. Both owners' uids are sent, but only the new owner's nickname.
		DataFromClient d = DataFromClient.n()
        .setProcessorId(1016)
        .setJobDispatchId(24)
        .setActionId(25)
        .setNewData((new Gson()).toJson(
        		RestHashMap.n()
                .p("old_owner_uid", p_old_owner_uid)
                .p("new_owner_uid", p_new_owner_uid)
                .p("new_owner_nickname", p_new_owner_nickname)
                .p("g_id", p_g_id)));

		return HttpServiceFactory4AJASONImpl.getInstance().getDefaultService().sendObjToServer(d);
	}
}
