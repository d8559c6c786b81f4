package cache;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * 缓存：以目标终端号为键值存缓存数据
 */
public class Cache {
	private static HashMap<String, ArrayList<String>> cache=new HashMap<String,ArrayList<String>>();
	private static Logger logger=Logger.getLogger(Cache.class);
	/**向缓存中添加数据
	 * @param code 目标终端
	 * @param data 存入缓存中的数据
	 */
	public static void addData(String code,String data){
		ArrayList<String> change =cache.get(code);	//取出缓存中存储的数据
			if(change==null){
				ArrayList<String> list=new ArrayList<String>();
				list.add(data);
				cache.put(code, list);
			}else{
				change.add(data);
			}						//若终端号为code的项已存在，向其缓存中的数据项中添加data
		}
	/**获取code终端对应的缓存数据
	 * @param code 目标终端号
	 * @return 目标终端的缓存数据
	 */
	public static ArrayList<String> getList(String code){
		return cache.get(code.trim());
	}
	/**删除目标终端号为code的缓存中的data数据
	 * @param code 目标终端号
	 * @param data 缓存数据
	 */
	public static void RemoveData(String code,String data){
		ArrayList<String> change=cache.get(code);
		change.remove(data);		//删除缓存中终端号为code的data数据
		if(change.size()==0){		//缓存列表中的数据为0删除该缓存项
			cache.remove(code);
		}
		logger.debug(cache.toString());
	}
	/**获取缓存
	 * @return 缓存
	 */
	public static HashMap<String,ArrayList<String>> getCache(){
		return cache;
	}
}
