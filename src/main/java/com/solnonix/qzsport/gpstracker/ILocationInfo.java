/*
 * Packs six public values (lon, lan, sportTime, speed, totalDistance, totalCal) into a Parcel so
 * they can cross a Binder call. writeToParcel writes two doubles, a long and three floats, and
 * CREATOR rebuilds an instance through the private Parcel constructor, which reads them back in
 * that same order.
 */
package com.solnonix.qzsport.gpstracker;

import android.os.Parcel;
import android.os.Parcelable;

public class ILocationInfo implements Parcelable{

	public double lon;
	public double lan;
	public long sportTime;
	public float speed;
	public float totalDistance;
	public float totalCal;
	
	public ILocationInfo() {
		super();
	}

	private ILocationInfo(Parcel source) {
		readFromParcel(source);
	}
	public void readFromParcel(Parcel _source) {
        /* Read the fields in the same order writeToParcel wrote them */
		lon = _source.readDouble();
		lan = _source.readDouble();
		sportTime = _source.readLong();
		speed = _source.readFloat();
		totalDistance = _source.readFloat();
		totalCal = _source.readFloat();
	}

	@Override
	public int describeContents() {
		// 0 declares that the parceled content holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(lon);
		dest.writeDouble(lan);
		dest.writeLong(sportTime);
		dest.writeFloat(speed);
		dest.writeFloat(totalDistance);
		dest.writeFloat(totalCal);
	}
	
	/**
	 * Parcel looks up a static field with exactly the name CREATOR to unmarshal this type;
	 * newArray serves typed arrays of it.
	 */
	public static final Parcelable.Creator<ILocationInfo> CREATOR = new Creator<ILocationInfo>() {
		
		@Override
		public ILocationInfo[] newArray(int size) {
			return new ILocationInfo[size];
		}
		
		@Override
		public ILocationInfo createFromParcel(Parcel source) {
			return new ILocationInfo(source);
		}
	};

}
