/*
 * A place record with location, category and recommender fields, which can cross Android component
 * borders either by Java serialization or as a Parcel. Parceling goes through a string-keyed map:
 * writeToParcel puts each field under its own name and writes that map, and CREATOR reads the map
 * back and passes it to the map constructor, which casts each entry back to its field's type. The
 * map constructor also builds an instance from any map that uses the same keys.
 */
package org.evtenix.main.share;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

class CustomInfo implements Serializable,
		Parcelable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable across class changes that leave
	 * it unchanged.
	 */
	private static final long serialVersionUID = 7876019511367394911L;

	/**
	 * The boxed Integer and String fields may be null; they go through the map as null and come
	 * back as null, since nothing unboxes them.
	 */
	public String title;
	public Integer coord_type;
	public Integer status;
	public Integer pid;
	public Integer confidence;
	public Integer type;
	public Integer cid;
	public Integer commendid;
	public Integer commenderid;
	public Integer flag;
	public String level;
	public Integer create_time;
	public String pname;
	public Integer ptype;
	public Integer precise;
	public String commendername;
	public String defaultkey;

	/**
	 * Latitude and longitude are primitive doubles that are boxed into the map as Double, so the
	 * constructor's Double casts need Double values under these keys.
	 */
	public double latitude;// 纬度

	public double longitude;// 经度

	public int uid;

	public int geotableId;

	public String address;

	public String province;

	public String city;

	public String district;

	public String tags;

	public int distance;

	public int weight;

	@Override
	public String toString() {
		return "CustomInfo [title=" + title + ", coord_type=" + coord_type + ", status=" + status + ", pid=" + pid
				+ ", confidence=" + confidence + ", type=" + type + ", cid=" + cid + ", commendid=" + commendid
				+ ", commenderid=" + commenderid + ", flag=" + flag + ", level=" + level + ", create_time="
				+ create_time + ", pname=" + pname + ", ptype=" + ptype + ", precise=" + precise + ", commendername="
				+ commendername + ", defaultkey=" + defaultkey + ", latitude=" + latitude + ", longitude=" + longitude
				+ ", uid=" + uid + ", geotableId=" + geotableId + ", address=" + address + ", province=" + province
				+ ", city=" + city + ", district=" + district + ", tags=" + tags + ", distance=" + distance
				+ ", weight=" + weight + "]";
	}

	@Override
	public int describeContents() {
		// Zero declares that the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Values are autoboxed here, and Parcel.writeMap stores each value's type, so Integer and
		// Double entries come back with the same types that the constructor's casts expect.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("address", address);
		map.put("city", city);
		map.put("district", district);
		map.put("province", province);
		map.put("tags", tags);
		map.put("title", title);
		map.put("distance", distance);
		map.put("geotableId", geotableId);
		map.put("latitude", latitude);
		map.put("longitude", longitude);
		map.put("uid", uid);
		map.put("weight", weight);
		map.put("weight", weight);
		map.put("title", title);
		map.put("coord_type", coord_type);
		map.put("status", status);
		map.put("pid", pid);
		map.put("confidence", confidence);
		map.put("type", type);
		map.put("cid", cid);
		map.put("commendid", commendid);
		map.put("commenderid", commenderid);
		map.put("flag", flag);
		map.put("level", level);
		map.put("create_time", create_time);
		map.put("pname", pname);
		map.put("ptype", ptype);
		map.put("precise", precise);
		map.put("commendername", commendername);
		map.put("defaultkey", defaultkey);

		dest.writeMap(map);
	}

	public static final Parcelable.Creator<CustomInfo> CREATOR = new Parcelable.Creator<CustomInfo>() {
		@SuppressWarnings("unchecked")
		@Override
		public CustomInfo createFromParcel(Parcel source) {
			// The map holds only strings and boxed numbers, which Parcel can rebuild without an
			// application class loader.
			Map<String, Object> map = source.readHashMap(HashMap.class
					.getClassLoader());
			return new CustomInfo(map);
		}

		@Override
		public CustomInfo[] newArray(int size) {
			return new CustomInfo[size];
		}
	};

	/**
	 * Leaves every field at null or zero, for code that sets the public fields directly.
	 */
	public CustomInfo() {

	}

	/**
	 * Keys must match those written by writeToParcel; a missing key leaves a String or
	 * Integer-object field null, and a value of another type throws ClassCastException.
	 */
	@SuppressWarnings("unchecked")
	public CustomInfo(Map<String, Object> map) {
		this.address = (String) map.get("address");
		this.city = (String) map.get("city");
		this.district = (String) map.get("district");
		this.province = (String) map.get("province");
		this.tags = (String) map.get("tags");
		this.title = (String) map.get("title");
		// distance, geotableId, latitude, longitude, uid and weight are primitives, so a map
		// without one of these keys throws NullPointerException on unboxing.
		this.distance = (Integer) map.get("distance");
		this.geotableId = (Integer) map.get("geotableId");
		this.latitude = (Double) map.get("latitude");
		this.longitude = (Double) map.get("longitude");
		this.uid = (Integer) map.get("uid");
		this.weight = (Integer) map.get("weight");
		this.weight = (Integer) map.get("weight");
		this.title = (String) map.get("title");
		this.coord_type = (Integer) map.get("coord_type");
		this.status = (Integer) map.get("status");
		this.pid = (Integer) map.get("pid");
		this.confidence = (Integer) map.get("confidence");
		this.type = (Integer) map.get("type");
		this.cid = (Integer) map.get("cid");
		this.commendid = (Integer) map.get("commendid");
		this.commenderid = (Integer) map.get("commenderid");
		this.flag = (Integer) map.get("flag");
		this.level = (String) map.get("level");
		this.create_time = (Integer) map.get("create_time");
		this.pname = (String) map.get("pname");
		this.ptype = (Integer) map.get("ptype");
		this.precise = (Integer) map.get("precise");
		this.commendername = (String) map.get("commendername");
		this.defaultkey = (String) map.get("defaultkey");
	}
}
