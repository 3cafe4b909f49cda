/*
 * Builds the personal data of an incidence and serializes it to JSON. prepareIncidence wraps four
 * strings in an Incidence, and writeJSON copies them into a JSONObject. The constructor stores an
 * activity in a static field shared by every instance, which the resource lookup reads.
 */
package com.jaltatia.ecobici.util;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class LostCard {
  /**
   * Static, so the most recently constructed LostCard sets it for all callers; it stays null until
   * a constructor has run.
   */
  private static FragmentActivity mActivity;

  public LostCard(FragmentActivity activity) {
    mActivity = activity;
  }

  public static Incidence prepareIncidence(String email, String name, String firstName,
                                           String secondName) {
    return new Incidence(email, name, firstName, secondName);
  }

  /**
   * getIdentifier returns 0 when no string resource of that name exists in packageName, and
   * getString(0) then throws Resources.NotFoundException.
   */
  private static String getStringResourceByName(String stringByName, String packageName) {
    int resId = mActivity.getResources().getIdentifier(stringByName, "string", packageName);
    return mActivity.getString(resId);
  }

  /**
   * firstName and secondName go out as surname1 and surname2. A null field makes put drop that
   * key, so an Incidence with secondName null yields only email, name and surname1. On
   * JSONException the trace is printed and the object built so far is returned.
   */
  public static JSONObject writeJSON(Incidence incidence) {
    JSONObject object = new JSONObject();
    try {
      object.put("email", incidence.getEmail());
      object.put("name", incidence.getName());
      object.put("surname1", incidence.getFirstName());
      object.put("surname2", incidence.getSecondName());

    } catch (JSONException e) {
      e.printStackTrace();
    }
    return object;
  }

  public static class Incidence {
    public String getEmail() {
      return email;
    }

    public void setEmail(String email) {
      this.email = email;
    }

    public String getName() {
      return name;
    }

    public void setName(String name) {
      this.name = name;
    }

    public String getFirstName() {
      return firstName;
    }

    public void setFirstName(String firstName) {
      this.firstName = firstName;
    }

    public String getSecondName() {
      return secondName;
    }

    public void setSecondName(String secondName) {
      this.secondName = secondName;
    }


    public Incidence(String email, String name, String firstName, String secondName) {
      this.name = name;
      this.email = email;
      this.firstName = firstName;
      this.secondName = secondName;
    }

    String name;
    String email;
    String firstName;
    String secondName;
  }

}
