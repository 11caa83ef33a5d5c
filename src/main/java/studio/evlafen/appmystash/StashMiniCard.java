/*
 * Holds the summary fields of one stash entry together with a thumbnail decoded at construction;
 * null colour range and fibre type are stored as empty strings.
 */
package studio.evlafen.appmystash;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class StashMiniCard {
	
	private final static boolean DEBUG = false;
	
	private Integer intID;
	private String strIdProfile;
	private String strColourRange;
	private String strFibreType;
	private Bitmap btmImage = null;
	
	/**
	 * Only colour range and fibre type are normalised; a null ID or profile is stored as null.
	 */
	public StashMiniCard(Integer intID, String strProfile, String strClourRange, String strFibreType, byte[] btaImage) {
		setIntID(intID);
		setStrIdProfile(strProfile);
		setStrColourRange("");
        if (strClourRange != null) {
            setStrColourRange(strClourRange);
        }
		setStrFibreType("");
        if (strFibreType != null) {
            setStrFibreType(strFibreType);
        }
		// Empty or null bytes fall back to the system's camera icon (the system resources hold
		// no app drawable). Any decoding exception is swallowed and leaves the image null.
		// Undecodable bytes also give null.
		try {
			// A non-empty array is decoded in full from offset 0.
			if (btaImage != null && btaImage.length > 0){
				setBtmImage(BitmapFactory.decodeByteArray(btaImage, 0, btaImage.length));
			} else {
                setBtmImage(BitmapFactory.decodeResource(Resources.getSystem(), android.R.drawable.ic_menu_camera));
            }
		} catch (Exception e) {
		}
		
	}
	
	public Integer getIntID() {
		return intID;
	}

	public void setIntID(Integer intID) {
		this.intID = intID;
	}

	public String getStrIdProfile() {
		return strIdProfile;
	}

	public void setStrIdProfile(String strIdProfile) {
		this.strIdProfile = strIdProfile;
	}

	public String getStrColourRange() {
		return strColourRange;
	}

	public void setStrColourRange(String strColourRange) {
		this.strColourRange = strColourRange;
	}

	public String getStrFibreType() {
		return strFibreType;
	}

	public void setStrFibreType(String strFibreType) {
		this.strFibreType = strFibreType;
	}

	public Bitmap getBtmImage() {
		return btmImage;
	}

	public void setBtmImage(Bitmap btmImage) {
		this.btmImage = btmImage;
	}
}
