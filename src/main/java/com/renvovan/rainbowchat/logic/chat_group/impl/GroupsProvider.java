/*
 * Keeps the in-memory list of groups the local user has joined, held in one ArrayListObservable
 * that callers get by reference and can observe. Lookups scan that list in order and compare each
 * g_id with equals. The put, remove and update methods edit entries in place, and a notify flag
 * decides whether observers hear about a removal. Both refresh paths fetch the list from the
 * server and replace the contents through putGroups: the blocking one goes through
 * getGroupsListFromServer and the parser, the other through RefreshGroupsAsyncTask. Static helpers
 * work out display nicknames inside a group and fall back to the base nickname.
 */
package com.renvovan.rainbowchat.logic.chat_group.impl;

import android.content.Context;
import android.util.Log;

import com.selsatec.android.ArrayListObservable;
import com.selsatec.epc.common.util.CommonUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.network.http.async.RefreshGroupsAsyncTask;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.util.ArrayList;

/**
 * <b>功能说明：</b>管理所有群列表数据的类，这里包含了增、减、改、查的各种封装方法，号称
 * “群列表管家”也不为过。<br>
 */
public class GroupsProvider
{
	private static final String TAG = GroupsProvider.class.getSimpleName();

	/** 列表数据中的内容：各群信息实体(没有群成员) */
	private ArrayListObservable<GroupEntity> groupsListData = new ArrayListObservable<GroupEntity>();
	
	/**
	 * 修改群基础信息。
	 * 
	 * @param entity
	 */
	public void updateGroup(GroupEntity entity)
	{
		// A null entity is ignored.
		if(!(entity == null))
		{
			// 列表中同id的群信息实体引用，之后会用参数entity中的内容对refEntity进行内容更新
			GroupEntity refEntity = getGroupInfoByGid(entity.getG_id());
			// Only updates a group already in the list; an unknown g_id leaves the list unchanged
			// and adds nothing.
			if(!(refEntity == null))
			{
				// Copies the new values into the existing object, so anyone holding that reference
				// sees them, but this method sends no observer notification.
				refEntity.update(entity);
			}
		}
	}
	
	/**
	 * 添加群到列表中。
	 * 注意，本方法并不做真实的服务端数据更新。
	 * 
	 * @param location
	 * @param entity
	 */
	public void putGroup(int location, GroupEntity entity)
	{
		// 如果原来已有该群信息，则插入到该群原来所在的位置
		if (isInGroupList(entity.getG_id()))
		{
			// Keeps the old position and ignores location: if the gid sits at index 3, the old
			// entity is removed silently and the new one is added back at index 3.
			int index = getIndex(entity.getG_id());
			groupsListData.remove(index, false);
			groupsListData.add(index, entity);
		}
		// 否则把这条新的群信息插入到列表指定的位置(location)
		else
		{
			groupsListData.add(location, entity);
		}
	}
	
	/**
	 * 添加群到列表中（默认情况，新的群信息被插入到列表的第0个位置，即刚好位于列表的最上部）。
	 * 注意，本方法并不做真实的服务端数据更新。
	 * 
	 * @param entity
	 */
	public void putGroup(GroupEntity entity)
	{
		// Location 0 places a new group at the top of the list.
		putGroup(0, entity);
	}
	
	/**
	 * 把新的群信息列表刷新到固定的列表中（旧的内容会被清空掉）。
	 * 
	 * @param data
	 */
	public void putGroups(ArrayList<GroupEntity> data)
	{
		// 清空旧的群信息并加入新的群信息列表
		groupsListData.putDataList(data ,false);
		
		// 模拟添加了一条数据（目的刷新一下列表界面，否则由于上面的方法设计（特意设计成不立即把通知给订阅者）
		// ，此处的界面较验必须手动"添加全部"一下，否则会出现列表已加了数据却在界面上没显示的bug）
		if(groupsListData.getDataList().size() > 0)
		{
			// putDataList was told not to notify, so a synthetic "add" update carrying the last
			// element is sent to make observers redraw once. With 3 groups, the element at index 2
			// is sent. An empty list sends no notification.
			final GroupEntity newEntity = groupsListData.get(groupsListData.getDataList().size() - 1);
			ArrayListObservable.UpdateDataToObserver<GroupEntity> d = new ArrayListObservable.UpdateDataToObserver<GroupEntity>(ArrayListObservable.UpdateTypeToObserver.add ,newEntity);
			groupsListData.notifyObservers(d);
		}
	}
	
	/**
	 * 把指定index处的实体从列表中删除（同时会触发Observable并通知观察者对象）。
	 * 
	 * @param index
	 */
	public boolean remove(int index)
	{
		return this.remove(index ,true);
	}
	
	/**
	 * 把指定index处的实体从列表中删除（是否触发Observable并通知观察者对象由本方法的调用者通过notify参数指定）。
	 * 
	 * @param index
	 * @param notify 本参数主要用于批量删除数据的场景：如果每删一条数据就通知依赖界面一起总则耗性能，而且
	 * 当一次性批量删除一批数时，界面进行一次重绘就可以了，不需要每删一条就重绘一次(否则就是资源浪费了)，
	 * 所以通过本参数来使notify通知行为可选
	 */
	public boolean remove(int index ,boolean notify)
	{
		// An out-of-range index, including the -1 that getIndex returns for a miss, gives false
		// and leaves the list untouched.
		if(checkIndexValid(index))
		{
			// True only when the list's remove returned a non-null element.
			return groupsListData.remove(index ,notify) != null;
		}
		
		return false;
	}
	
	/**
	 * 在列表中，把群id等于参数id值的实体从群列表删除（同时会触发Observable并通知
	 * 观察者对象）。
	 * 
	 * @param gid 要删除实体的群id
	 * @return true表示找到了id=指定值的实体并被成功删除，否则表示该实体删除时没找到
	 */
	public boolean remove(String gid)
	{
		return this.remove(gid ,true);
	}
	
	/**
	 * 在列表中，把群id等于参数id值的实体从群列表删除（是否触发Observable并通知
	 * 观察者对象由本方法的调用者通过notify参数指定）。
	 * 
	 * @param gid 要删除实体的群id
	 * @param notify 本参数主要用于批量删除数据的场景：如果每删一条数据就通知依赖界面一起总则耗性能，而且
	 * 当一次性批量删除一批数时，界面进行一次重绘就可以了，不需要每删一条就重绘一次(否则就是资源浪费了)，
	 * 所以通过本参数来使notify通知行为可选
	 * @return true表示找到了id=指定值的实体并被成功删除，否则表示该实体删除时没找到
	 */
	public boolean remove(String gid ,boolean notify)
	{
		// An unknown gid maps to -1, which checkIndexValid rejects, so the result is false.
		int index = getIndex(gid);
		return this.remove(index ,notify);
	}

	/**
	 * @param gid 要判断的群id
	 * @return 根据参数给出的群id，判断它在不在已有群列表中，在的话返回true，不在的话返回false
	 */
	public boolean isInGroupList(String gid)
	{
		if(groupsListData != null)
		{
			for(GroupEntity ge : groupsListData.getDataList())
			{
				if(ge.getG_id().equals(gid))
					return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 用指定的群id查询其对应的群数据实体。
	 * 
	 * @param gid
	 * @return 返回null表示查找不到
	 */
	public GroupEntity getGroupInfoByGid(String gid)
	{
		if(groupsListData != null)
		{
			for(GroupEntity e : groupsListData.getDataList())
			{
				if(e.getG_id().equals(gid))
					return e;
			}
		}
		
		return null;
	}
	
	/**
	 * 获得指定的群id对应的目标群信息实体在列表中的索引位置。
	 * 
	 * @param gid
	 * @return 返回-1表示没找到该索引，其它情况返回的是该实体在列表的index值
	 */
	public int getIndex(String gid)
	{
		if(groupsListData != null)
		{
			// Returns the first match, so if a gid occurs twice the lower index wins.
			for(int i = 0; i < groupsListData.getDataList().size(); i++)
			{
				if(groupsListData.get(i).getG_id().equals(gid))
					return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * 获得与目标群id相同的实体在列表中的索引位置，否则返回-1。
	 * 
	 * @param target
	 * @return 返回-1表示没找到该索引，其它情况返回其索引值
	 */
	public int getIndex(GroupEntity target)
	{
		return getIndex(target.getG_id());
	}
	
	/**
	 * 验证指定的index是否在列表索引的合法范围，如果在，则返回true，否则返回false。
	 * 本方法主要用于参数由外部传入的时候，方法内部进行参数合法性验证用，可以防止错误访问导致的异常崩溃。
	 * 
	 * @param index 要验证的索引
	 * @return
	 */
	public boolean checkIndexValid(int index)
	{
		// The valid range is 0 to size-1. With 5 groups, 0 to 4 pass and 5 fails. With an empty
		// list, size-1 is -1, so every index fails.
		return !(index < 0 || index > (groupsListData.getDataList().size() - 1));
	}
	
	/**
	 * 返回已加入群总数。
	 */
	public int size()
	{
		return groupsListData.getDataList().size();
	}
	
	/**
	 * 同步方式刷新本地群列表（会访问网络）。
	 * 本方法整个过程均堵塞式执行，建议放在非UI线程中执行。
	 * 
	 * @param context
	 * @return true表示刷新操作本身执行成功了，否则表示失败
	 */
	public boolean refreshGroupsListSync(Context context)
	{
		DataFromServer dfs = getGroupsListFromServer(context);
		
		// A null response counts as failure.
		boolean refreshReturnCode = dfs != null?dfs.isSuccess():false;
		
		// The list is replaced only on success, so a failed refresh keeps the old groups.
		if(refreshReturnCode)
			putGroups(HttpRestHelper.parseGetGroupsListFromServer((String)dfs.getReturnValue()));
		
		return refreshReturnCode;
	}
	
	/**
	 * 异步方式刷新本地群列表（会访问网络）。
	 * 本方法立即返回，之后会重开线程执行具体任务，UI线程不会被阻塞。
	 * 
	 * @param context
	 */
	public void refreshGroupsListAsync(Context context)
	{
		// The anonymous subclass routes the task's parsed result into putGroups, which swaps the
		// whole list and notifies observers as described there.
		new RefreshGroupsAsyncTask(context) {
			@Override
			protected void postData(ArrayList<GroupEntity> result) {
				putGroups(result);
			}
		}.execute();
	}
	
	/**
	 * 返回内存中的完整群列表数据引用。
	 * 
	 * @param context
	 * @param forceRefreshFromServer 是否需要从服务端刷新后再返回
	 * @return
	 */
	public ArrayListObservable<GroupEntity> getGroupsListData(Context context, boolean forceRefreshFromServer)
	{
		// A forced refresh blocks on the network, and its result is ignored, so after a failure
		// the existing list is returned unchanged.
		if(forceRefreshFromServer)
			refreshGroupsListSync(context);
		return groupsListData;
	}
	
	/**
	 * 返回默认的"随机群聊"对应的默认实体对象引用。
	 * 
	 * @return
	 */
	public static GroupEntity getDefaultWordChatEntity()
	{
		// A standalone entity with g_id "-1" and a fixed name; it is not inserted into the list.
		GroupEntity ge = new GroupEntity();
		ge.setG_id("-1");
		ge.setG_name("随机频道");
		return ge;
	}
	
	/**
	 * 从服务端查询我所加入的群列表数据。
	 * 
	 * @param context
	 * @return
	 */
	public static DataFromServer getGroupsListFromServer(Context context)
	{
		// Without local user info, the fatal alert is shown and a default failed result is
		// returned, which refreshGroupsListSync treats as failure.
		RosterElementEntity localUserInfo = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
		if(localUserInfo == null)
		{
			ToolKits.fetalErrorAlert(context);
			return DataFromServer.createDefaultFailed();
		}
		
		return HttpRestHelper.submitGetGroupsListFromServer(localUserInfo.getUser_uid());
	}
	
	
	/**
	 * 本方法用于判断传入的uid是否是“我”（即本地当前登录用户）。<br>
	 * <br>
	 * <b>目前的逻辑是：</b>使用了本地直接判断的方式，速度最快。
	 * 
	 * @param messageFrom
	 * @return
	 */
	public static boolean isGroupOwner(String messageFrom)
	{
		// Compares the local user's uid with messageFrom, so it is true only when the given uid is
		// the logged-in user's own.
		String myselfUID = MyApplication.getInstance2().getIMClientManager().getLocalUserInfo().getUser_uid();
		return myselfUID.equals(messageFrom);
	}
	
	/**
	 * 获得用户自已在本群中的昵称，如果获得失败则昵称将以自已注册时设置的昵称返回。
	 * 
	 * @return
	 */
	public static String getMyNickNameInGroupEx(Context context, String gid)
	{
		String res = null;
		
		try
		{		
			// Reads through the app-wide provider instance, not a caller-given one. A gid missing
			// from that list falls back to the registered nickname. Any exception is logged and
			// null is returned.
			MyApplication appContext = MyApplication.getInstance2();
			GroupEntity group = appContext.getIMClientManager().getGroupsProvider().getGroupInfoByGid(gid);
			
			if(group != null)
			{
				res = getMyNickNameInGroup(context, group.getNickname_ingroup());
			}
			else
			{
				res = getMyNickNameInGroup(context, null);
			}
			
		}
		catch (Exception e)
		{
			Log.w(TAG, e);
		}
		
		return res;
	}
	
	/**
	 * 返回用户自已在本群的昵称。
	 * <p>
	 * 提示：nick_name_in_group从服务端返回的群成员中获得。
	 * 
	 * @param context 用于查本地当前用户自已基本信息用的
	 * @param nickname_ingroup 自已在本群中的群昵称
	 * @return null表示外部没指定本群的群成员自已昵称（表示自已还没设置过），则以自已初次注册后的昵称值
	 * 作为自已在群中的昵称
	 */
	public static String getMyNickNameInGroup(Context context, String nickname_ingroup)
	{
		// A group nickname that CommonUtils.isStringEmpty does not call empty wins. Otherwise the
		// local user's nickname is used, or "" when no local user info exists.
		if(!CommonUtils.isStringEmpty(nickname_ingroup, true))
		{
			return nickname_ingroup;
		}
		else
		{
			RosterElementEntity re = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
			if(re != null)
			{
				return re.getNickname();
			}
			return "";
		}
	}
	
	/**
	 * 返回外部传入的群成员对象在本群的昵称。
	 * 
	 * @param nickname 群成员的基本昵称
	 * @param nickname_ingroup 群成员在本群中的群昵称
	 * @return null表示外部没指定本群的群成员自已昵称（表示自已还没设置过），则以自已初次注册后的昵称值
	 * 作为自已在群中的昵称
	 */
	public static String getMickNameInGroup(String nickname, String nickname_ingroup)
	{
		// The same rule applies to any member: the group nickname when it is not empty, otherwise
		// the base nickname as given.
		if(!CommonUtils.isStringEmpty(nickname_ingroup, true))
		{
			return nickname_ingroup;
		}
		else
		{
			return nickname;
		}
	}
	
}
