/*
 * Loads an XML config text, preferring a copy in the app's private files and falling back to the
 * same name under assets. It then parses that text into a flat tag-to-text map and a list of fee
 * items. loadXmlFile fills both collections and must run before the getters return anything; the
 * lookups scan the list in load order. Repeated loads add to the list and overwrite map entries.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.google.extra.Debug;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ConfigLoader {

    /**
     * Text of each simple element, keyed by its exact tag name; a later element with the same name
     * replaces the earlier value.
     */
    HashMap<String, String>	values = new HashMap<String, String>();
	List<FeeItem> feeItems = new ArrayList<FeeItem>();
	/**
	 * Raw config text from the last successful read; stays null if no source could be read.
	 */
	String feeInfoString = null;

	public String getFeeInfoString(){
		return feeInfoString;
	}

	private String readConfigText(Context context, String pathname) {
		FileInputStream inCfgFd = null;
		try {
			// A missing or unreadable private file throws IOException, which switches to the
			// assets copy below.
			inCfgFd = context.openFileInput(pathname);
			byte[] buf = new byte[inCfgFd.available()];
			inCfgFd.read(buf);
			inCfgFd.close();
			Debug.Log(pathname + " is loaded from download");
			return new String(buf);
		}catch (IOException e){
			InputStream inFd;
			try {
				inFd = context.getAssets().open(pathname);
				byte[] buf = new byte[inFd.available()];
				inFd.read(buf);
				inFd.close();
				return new String(buf);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		// Both sources failed, so loadXmlFile stops without touching any field.
		return null;
	}

	public void loadXmlFile(Context context, final String pathname) {
		try {
			XmlPullParser parser = Xml.newPullParser();
			String text = readConfigText(context, pathname);
			if (text == null)
				return;
			feeInfoString = text;
			parser.setInput(new StringReader(text));
			int evtType = parser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				if (evtType == XmlPullParser.START_TAG) {
					String name = parser.getName();
					// Moves past the start tag, so for a leaf element evtType is now its TEXT
					// event.
					evtType = parser.next();
					if ("data".equals(name)) {

					} else if ("feeinfo".equals(name)) {
						FeeItem item = null;
						while(evtType != XmlPullParser.END_DOCUMENT){
							if (evtType == XmlPullParser.START_TAG) {
								String tName = parser.getName();
								evtType = parser.next();
								if (evtType == XmlPullParser.TEXT) {
									String txt = parser.getText();
									if (txt != null) {
										txt = txt.trim();
										if (item == null)
											item = new FeeItem();
										if ("ID".equals(tName)) {
											// A non-numeric ID or price throws
											// NumberFormatException, caught below, which ends the
											// whole parse with earlier items kept.
											item.setID(Integer.parseInt(txt));
										} else if ("price".equals(tName)) {
											item.setPrice(Integer.parseInt(txt));
										} else if ("code".equals(tName)){
											item.setCode(txt);
										} else if ("desc".equals(tName)){
											item.setDesc(txt);
										} else if ("giftCoinPercent".equals(tName)){
											item.setGiftPercent(Float.parseFloat(txt));
										}
									}
								}
							}else if(evtType == XmlPullParser.END_TAG){
								String tName = parser.getName();
								if("feeinfo".equals(tName)){
									if(item != null)
										feeItems.add(item);
									break;
								}
							}
							evtType = parser.next();
						}
					}else{
						// A parent whose next event is whitespace before its first child is stored
						// under its name as an empty string.
						if (evtType == XmlPullParser.TEXT) {
							String value = parser.getText();
							if (value != null) {
								value = value.trim();
								values.put(name, value);
							}
						}
					}
				}else
					evtType = parser.next();
				}
		} catch (Exception e) {
			Log.e("orion", e.toString());
		}
	}

	public String getAppId() {
		return values.get("appid");
	}

	public String getAppKey() {
		return values.get("appkey");
	}

	public String getCompany() {
		return values.get("company");
	}

	public String getTel(){
		return values.get("Tel");
	}

	public String getValue(String key) {
		return values.get(key);
	}

	public List<FeeItem> getFeeItemList() {
		return feeItems;
	}

	/**
	 * Returns null, not an empty list, when no item has this ID.
	 */
	public List<FeeItem> getFeeItemList(int ID) {
		List<FeeItem> items = null;
		for(FeeItem item : feeItems){
			if(item != null && item.getID() == ID){
				if(items == null)
					items = new ArrayList<FeeItem>();
				items.add(item);
			}
		}
		return items;
	}

	public FeeItem getFeeItem(int ID) {
		for (FeeItem item : feeItems) {
			if (item != null && item.getID() == ID) {
				return item;
			}
		}
		return null;
	}

	public FeeItem getFeeItem(int ID, int price) {
		for(FeeItem item : feeItems){
			if(item != null && item.getID() == ID && item.getPrice() == price){
				return item;
			}
		}
		return null;
	}

	public int getFeeItemNumber(){
		return feeItems.size();
	}

	public static class FeeItem{
	  	int id;
	  	int price;
	  	String code = "";
	  	String desc = "";
	  	float giftPercent = 0;

	  	public int getID(){
	  		return id;
	  	}

	  	public void setID(int _id){
	  		id = _id;
	  	}

	  	public int getPrice(){
	  		return price;
	  	}

	  	public void setPrice(int _price){
	  		price = _price;
	  	}

	  	public String getCode(){
	  		return code;
	  	}

	  	public void setCode(String _code){
	  		code = _code;
	  	}

	  	public String getDesc(){
	  		return desc;
	  	}

	  	public void setDesc(String _desc){
	  		desc = _desc;
	  	}

	  	public void setGiftPercent(float percent){
	  		this.giftPercent = percent;
	  	}
	  }
		  
}
