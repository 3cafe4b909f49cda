/*
 * Moves a LocationRealm through an Android Parcel as an identity key followed by latitude and
 * longitude, then reads them back in the same order. Each writeToParcel or createFromParcel call
 * uses a fresh IdentityCollection that maps instances to keys. An instance seen again is written
 * as its key alone and read back as the same object. getParcel hands back the wrapped location.
 */
package com.jaltatia.ecobici.modelrealm;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcelable wrapper for LocationRealm. Fields must be read in exactly the order write emits them.
 */
public class LocationRealm$$Parcelable
    implements Parcelable, ParcelWrapper<com.jaltatia.ecobici.modelrealm.LocationRealm>
{

  private com.jaltatia.ecobici.modelrealm.LocationRealm locationRealm$$0;

  public LocationRealm$$Parcelable(com.jaltatia.ecobici.modelrealm.LocationRealm locationRealm$$2) {
    locationRealm$$0 = locationRealm$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    // A new collection per call means keys match only within this one parcel.
    write(locationRealm$$0, parcel$$0, flags, new IdentityCollection());
  }

  public static void write(com.jaltatia.ecobici.modelrealm.LocationRealm locationRealm$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identitySet$$0) {
    // A null location has the key the IdentityCollection gives null, so it is written as that key.
    int identity$$0 = identitySet$$0 .getKey(locationRealm$$1);
    // This instance was already written, so only its key goes out and no coordinates follow.
    if (identity$$0 != -1) {
      parcel$$1.writeInt(identity$$0);
    } else {
      // put records the instance under the next key before the fields are written. The key leads
      // so that read can look it up first.
      parcel$$1.writeInt(identitySet$$0 .put(locationRealm$$1));
      parcel$$1 .writeDouble(locationRealm$$1 .getLat());
      parcel$$1 .writeDouble(locationRealm$$1 .getLon());
    }
  }

  @Override
  public com.jaltatia.ecobici.modelrealm.LocationRealm getParcel() {
    return locationRealm$$0;
  }

  public static com.jaltatia.ecobici.modelrealm.LocationRealm read(Parcel parcel$$2, IdentityCollection identitySet$$1) {
    // The order is key, lat, lon, mirroring write; swapping either side would swap the
    // coordinates.
    int identity$$1 = parcel$$2 .readInt();
    if (identitySet$$1 .containsKey(identity$$1)) {
      // A reserved key belongs to an object still being built. Meeting it means the data points
      // back into an unfinished instance, so reading stops.
      if (identitySet$$1 .isReserved(identity$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return ((com.jaltatia.ecobici.modelrealm.LocationRealm) identitySet$$1 .get(identity$$1));
    } else {
      int key$$1 = identitySet$$1 .reserve();
      com.jaltatia.ecobici.modelrealm.LocationRealm locationRealm$$3 = new com.jaltatia.ecobici.modelrealm.LocationRealm();
      identitySet$$1 .put(key$$1, locationRealm$$3);
      locationRealm$$3 .setLat(parcel$$2 .readDouble());
      locationRealm$$3 .setLon(parcel$$2 .readDouble());
      identitySet$$1 .put(identity$$1, locationRealm$$3);
      return locationRealm$$3;
    }
  }

  @Override
  public int describeContents() {
    // 0 because the contents hold no file descriptors.
    return 0;
  }

  public static final Parcelable.Creator<LocationRealm$$Parcelable> CREATOR = new Parcelable.Creator<LocationRealm$$Parcelable>() {

    @Override
    public LocationRealm$$Parcelable createFromParcel(Parcel parcel$$3) {
      return new LocationRealm$$Parcelable(read(parcel$$3, new IdentityCollection()));
    }

    @Override
    public LocationRealm$$Parcelable[] newArray(int size) {
      return new LocationRealm$$Parcelable[size] ;
    }

  };

}
