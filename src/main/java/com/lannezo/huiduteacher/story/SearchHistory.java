/*
 * Singleton list of recent search strings, persisted in preferences under the key given to load.
 * save writes the list back and then empties it, so load must run again before the list is read.
 */
package com.lannezo.huiduteacher.story;

import android.text.TextUtils;

import com.lannezo.b.log.Logger;
import com.lannezo.robot.phone.facade.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

public class SearchHistory {
	private String historyKey;
	private ArrayList<String> history = new ArrayList<String>();

	private static SearchHistory instance = new SearchHistory();

	private SearchHistory(){}
	public static SearchHistory getInstance(){
		return instance;
	}

	/**
	 * Ends each entry with a pipe, so [a, b] becomes "a|b|"; load skips the empty pieces this
	 * leaves.
	 */
	private String serialize(){
		String serialized = "";
		for (String entry : history) {
			serialized+=entry+"|";
		}
		return serialized;
	}
	public void load(String key){
		historyKey = key;
		String stored = ServiceLocator.getPreferences().getString(key);
		this.history.clear();
		Logger.debug("searchHistory", ""+stored);
		if (stored!=null){
			for (String item : stored.split("\\|")) {
				if(!TextUtils.isEmpty(item))this.history.add(item);
				// Keeps only the last five stored entries, because adding a sixth non-empty piece
				// drops the oldest.
				if(this.history.size()>=6)this.history.remove(0);
			}
		}
		Logger.debug("searchHistory", stored+key);
	}
	public List<String> getHistory(){
		return history;
	}
	public void add(String item){
      if(item!=null){
      	remove(item);//再加
          // Caps the list at six: a re-added entry is removed first so it moves to the end, and
          // with six entries the oldest goes before appending.
          if(history.size() > 5) history.remove(0);
          history.add(item);
      }
		Logger.debug("searchHistory", item+history.toString());
	}
	public void save(){
		ServiceLocator.getPreferences().putString(historyKey,serialize());
		history.clear();//清除
	}
	public void remove(String item) {
		if(history.contains(item)){
          history.remove(item);
		}
	}
}
