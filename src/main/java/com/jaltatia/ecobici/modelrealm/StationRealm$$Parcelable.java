/*
 * Converts a StationRealm to and from an Android Parcel. writeToParcel and the CREATOR each start
 * a fresh IdentityCollection and delegate to the static write and read, which also serve nested
 * calls such as the one for the location. write and read must handle the same fields in the same
 * order, since a Parcel carries only a sequence of values. The IdentityCollection lets an object
 * met twice be written once and afterwards referred to by its key.
 */
package com.jaltatia.ecobici.modelrealm;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class StationRealm$$Parcelable
    implements Parcelable, ParcelWrapper<com.jaltatia.ecobici.modelrealm.StationRealm>
{

  /**
   * The wrapped station, set by the constructor and returned by getParcel.
   */
  private com.jaltatia.ecobici.modelrealm.StationRealm stationRealm$$0;

  public StationRealm$$Parcelable(com.jaltatia.ecobici.modelrealm.StationRealm stationRealm$$2) {
    stationRealm$$0 = stationRealm$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    write(stationRealm$$0, parcel$$0, flags, new IdentityCollection());
  }

  public static void write(com.jaltatia.ecobici.modelrealm.StationRealm stationRealm$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identitySet$$0) {
    // getKey gives -1 for an object not yet written; otherwise only its key goes into the parcel
    // and read resolves it to the instance already built.
    int identity$$0 = identitySet$$0 .getKey(stationRealm$$1);
    if (identity$$0 != -1) {
      parcel$$1.writeInt(identity$$0);
    } else {
      parcel$$1.writeInt(identitySet$$0 .put(stationRealm$$1));
      // altitude is a nullable Integer, so a marker int goes first: -1 for null, or 1 followed by
      // the value.
      if (stationRealm$$1 .getAltitude() == null) {
        parcel$$1.writeInt(-1);
      } else {
        parcel$$1.writeInt(1);
        parcel$$1.writeInt(stationRealm$$1 .getAltitude());
      }
      parcel$$1 .writeString(stationRealm$$1 .getZipCode());
      parcel$$1 .writeString(stationRealm$$1 .getDistrictCode());
      parcel$$1 .writeString(stationRealm$$1 .getAddress());
      parcel$$1 .writeInt(stationRealm$$1 .getBikes());
      parcel$$1 .writeString(stationRealm$$1 .getDistrictName());
      parcel$$1 .writeString(stationRealm$$1 .getStationType());
      parcel$$1 .writeString(stationRealm$$1 .getIcon());
      // timeInMillis travels even though Realm ignores it, so read overwrites the construction
      // time of the rebuilt station with the sender's value.
      parcel$$1 .writeLong(stationRealm$$1 .getTimeInMillis());
      parcel$$1 .writeDouble(stationRealm$$1 .getDistanceTo());
      parcel$$1 .writeInt(stationRealm$$1 .getSlots());
      parcel$$1 .writeString(stationRealm$$1 .getAddressNumber());
      parcel$$1 .writeString(stationRealm$$1 .getName());
      // The location is written inline with the same IdentityCollection, so a LocationRealm
      // already written appears only as its key.
      com.jaltatia.ecobici.modelrealm.LocationRealm$$Parcelable.write(stationRealm$$1 .getLocation(), parcel$$1, flags$$0, identitySet$$0);
      parcel$$1 .writeString(stationRealm$$1 .getId());
      parcel$$1 .writeInt(stationRealm$$1 .getFavorite());
      parcel$$1 .writeString(stationRealm$$1 .getStatus());
    }
  }

  @Override
  public com.jaltatia.ecobici.modelrealm.StationRealm getParcel() {
    return stationRealm$$0;
  }

  public static com.jaltatia.ecobici.modelrealm.StationRealm read(Parcel parcel$$2, IdentityCollection identitySet$$1) {
    int identity$$1 = parcel$$2 .readInt();
    if (identitySet$$1 .containsKey(identity$$1)) {
      if (identitySet$$1 .isReserved(identity$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return ((com.jaltatia.ecobici.modelrealm.StationRealm) identitySet$$1 .get(identity$$1));
    } else {
      // The new station is stored under a reserved key before its fields are read, and under the
      // parcel's identity once they are done, so later references to that identity return this
      // same object.
      int key$$5 = identitySet$$1 .reserve();
      com.jaltatia.ecobici.modelrealm.StationRealm stationRealm$$3 = new com.jaltatia.ecobici.modelrealm.StationRealm();
      identitySet$$1 .put(key$$5, stationRealm$$3);
      // A negative marker yields null without reading another int; any other marker is followed by
      // the altitude value.
      stationRealm$$3 .setAltitude(parcel$$2 .readInt() < 0 ? null: parcel$$2 .readInt());
      stationRealm$$3 .setZipCode(parcel$$2 .readString());
      stationRealm$$3 .setDistrictCode(parcel$$2 .readString());
      stationRealm$$3 .setAddress(parcel$$2 .readString());
      stationRealm$$3 .setBikes(parcel$$2 .readInt());
      stationRealm$$3 .setDistrictName(parcel$$2 .readString());
      stationRealm$$3 .setStationType(parcel$$2 .readString());
      stationRealm$$3 .setIcon(parcel$$2 .readString());
      stationRealm$$3 .setTimeInMillis(parcel$$2 .readLong());
      stationRealm$$3 .setDistanceTo(parcel$$2 .readDouble());
      stationRealm$$3 .setSlots(parcel$$2 .readInt());
      stationRealm$$3 .setAddressNumber(parcel$$2 .readString());
      stationRealm$$3 .setName(parcel$$2 .readString());
      stationRealm$$3 .setLocation(com.jaltatia.ecobici.modelrealm.LocationRealm$$Parcelable.read(parcel$$2, identitySet$$1));
      stationRealm$$3 .setId(parcel$$2 .readString());
      stationRealm$$3 .setFavorite(parcel$$2 .readInt());
      stationRealm$$3 .setStatus(parcel$$2 .readString());
      identitySet$$1 .put(identity$$1, stationRealm$$3);
      return stationRealm$$3;
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Parcelable.Creator<StationRealm$$Parcelable> CREATOR = new Parcelable.Creator<StationRealm$$Parcelable>() {

    @Override
    public StationRealm$$Parcelable createFromParcel(Parcel parcel$$3) {
      // Each top-level unparcel starts an empty IdentityCollection, so keys resolve only within
      // one parcelled object graph.
      return new StationRealm$$Parcelable(read(parcel$$3, new IdentityCollection()));
    }

    @Override
    public StationRealm$$Parcelable[] newArray(int size) {
      return new StationRealm$$Parcelable[size] ;
    }

  };

}
