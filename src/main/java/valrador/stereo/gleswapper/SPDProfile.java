/*
 * Holds per-application stereo and VR rendering parameters and moves them between processes as a
 * Parcel. The outer profile carries four floats, flags, an app name, a mode and a type. It can
 * also carry one GameParam (surface size plus an array of TextureItem) and one VRParam (distortion
 * coefficients, scale, parallax). Each type writes its fields in a fixed order and reads them back
 * in that same order. The outer profile writes a nested object only when its enable flag is set,
 * so writer and reader must agree on both flags and sequence.
 */
package valrador.stereo.gleswapper;

import android.opengl.GLES20;
import android.os.Parcel;
import android.os.Parcelable;

public class SPDProfile implements Parcelable {

	public float mX;
	public float mY;
	public float mZ;
	public float mW;
	public boolean mEnable;
	public int mEnumMode;
	public int mGameType;
	public String mAppName;
	public boolean mEnableGameParam;
	public boolean mEnableVRParam;
	
	public GameParam mGameParam;
	public VRParam mVRParam;
	
	/**
	 * Builds the default profile: GameParam is disabled so mGameParam stays null, and VRParam is
	 * enabled so mVRParam holds the VRParam defaults. The service wrapper uses this profile as its
	 * fallback when binding fails.
	 */
	public SPDProfile() {
		mX = 1.0f;
		mY = -0.08f;
		mZ = 0.85f;
		mW = 0.02f;
		mEnable = true;
		mAppName = "";
		mEnableGameParam = false;
		if(mEnableGameParam)mGameParam = new GameParam();
		else mGameParam = null;
		mEnableVRParam = true;
		mEnumMode = 1;
		mGameType = 1;
		if(mEnableVRParam)mVRParam = new VRParam();
		else mVRParam = null;
	}
	
	/**
	 * Used by CREATOR; every field comes from readFromParcel, so the parcel must have been
	 * produced by this class's writeToParcel.
	 */
	public SPDProfile(Parcel in) {
		readFromParcel(in);
	}
	
	public SPDProfile(SPDProfile p) {
		this.setTo(p);
	}
	
	/**
	 * Example for a default profile:
	 * SPDProfile:mX=1.0,mY=-0.08,mZ=0.85,mW=0.02,mEnable=true,mAppName=,mEnableGameParam=false,mGameParam{null},mEnableVRParam=true,mEnumMode=1,mGameType=1,mVRParam{250.0,50000.0,0.0,0.0}.
	 */
	public String toString() {
		String ret = "SPDProfile:";
		ret += "mX="+mX+",mY="+mY+",mZ="+mZ+",mW="+mW;
		ret += ",mEnable="+mEnable;
		ret += ",mAppName="+mAppName;
		ret += ",mEnableGameParam="+mEnableGameParam;
		// Nested parts are printed by a null check, not by their enable flags, so the output can
		// show a GameParam even when mEnableGameParam is false.
		if(mGameParam == null) ret += ",mGameParam{null}";
		else {
			ret += ",mGameParam{";
			ret += ""+mGameParam.mSurfaceWidth;ret += ","+mGameParam.mSurfaceHeight;ret += ","+mGameParam.mTexuteArraySize;
			ret += ",mTextureItemArray{";
			if(mGameParam.mTextureItemArray!=null) {
				for(TextureItem t:mGameParam.mTextureItemArray) {
					ret += "{"+t.mWidth+","+t.mHeight+","+t.mFormat+","+t.mEnableSDrawable+"}";
				}
			}else {
				ret += "null";
			}
			ret += "}";
			ret += "}";
		}
		ret += ",mEnableVRParam="+mEnableVRParam;
		ret += ",mEnumMode="+mEnumMode;
		ret += ",mGameType="+mGameType;
		if(mVRParam == null) ret += ",mVRParam{null}";
		else {
			ret += ",mVRParam{";
			ret += ""+mVRParam.mDistortCoffK1;ret += ","+mVRParam.mDistortCoffK2;
			ret += ","+mVRParam.mScale;ret += ","+mVRParam.mParallax2DX;
			ret += "}";
		}
		return ret;
	}
	
	/**
	 * Scalar fields are copied, but nested objects are copied by reference. When a flag is set,
	 * both profiles end up sharing the same GameParam or VRParam instance. When a flag in the
	 * source is false, the matching nested field here keeps its previous value, which is null for
	 * a profile made by the copy constructor.
	 */
	public void setTo(SPDProfile in) {
		this.mX = in.mX;
		this.mY = in.mY;
		this.mZ = in.mZ;
		this.mW = in.mW;
		this.mEnable = in.mEnable;
		this.mAppName = in.mAppName;
		mEnableGameParam = in.mEnableGameParam;
		if(in.mEnableGameParam) {
			mGameParam = new GameParam();
			mGameParam = in.mGameParam;		
		}
		mEnableVRParam = in.mEnableVRParam;
		mEnumMode = in.mEnumMode;
		mGameType = in.mGameType;
		if(mEnableVRParam) {
			mVRParam = new VRParam();
			mVRParam = in.mVRParam;
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The field order here defines the wire format and must match readFromParcel exactly;
		// booleans are written as 1 or 0.
		dest.writeFloat(mX); 
		dest.writeFloat(mY);
		dest.writeFloat(mZ);
		dest.writeFloat(mW);
		dest.writeInt(mEnable?1:0);
		dest.writeString(mAppName);
		dest.writeInt(mEnableGameParam?1:0);
		// The nested object is written only when its flag is true, so the flag int must come
		// before it for the reader to know whether to expect it.
		if(mEnableGameParam) {
			dest.writeParcelable(mGameParam, flags);
		}
		dest.writeInt(mEnableVRParam?1:0);
		dest.writeInt(mEnumMode);
		dest.writeInt(mGameType);
		if(mEnableVRParam) {
			dest.writeParcelable(mVRParam, flags);
		}
	}
	
	public void readFromParcel(Parcel source) {
		mX = source.readFloat();
		mY = source.readFloat();
		mZ = source.readFloat();
		mW = source.readFloat();
		// Only the value 1 decodes as true; any other int becomes false.
		mEnable = source.readInt()==1?true:false;
		mAppName = source.readString();
		mEnableGameParam = source.readInt()==1?true:false;
		if(mEnableGameParam) {
			mGameParam = new GameParam();
			// The new GameParam is used only to obtain a class loader for readParcelable; the
			// field then holds the object read from the parcel.
			mGameParam = source.readParcelable(mGameParam.getClass().getClassLoader());
		}
		mEnableVRParam = source.readInt()==1?true:false;
		mEnumMode = source.readInt();
		mGameType = source.readInt();
		if(mEnableVRParam) {
			mVRParam = new VRParam();
			mVRParam = source.readParcelable(mVRParam.getClass().getClassLoader());
		}
	}
	
	public static final Parcelable.Creator<SPDProfile> CREATOR = new Parcelable.Creator<SPDProfile>() {
		@Override
		public SPDProfile createFromParcel(Parcel source) {
			return new SPDProfile(source);
		}

		@Override
		public SPDProfile[] newArray(int size) {
			return new SPDProfile[size];
		}

	};

	public static class GameParam implements Parcelable{
		public int mSurfaceWidth;
		public int mSurfaceHeight;
		public int mTexuteArraySize; // number of entries in mTextureItemArray
		public TextureItem mTextureItemArray[];
		
		public GameParam() {
			mSurfaceWidth = 1080;
			mSurfaceHeight = 1980;
			mTexuteArraySize = 0;
			mTextureItemArray = null;
		}
		
		private GameParam(Parcel in) {
			readFromParcel(in);
		}
		
		public void readFromParcel(Parcel source) {
			mSurfaceWidth = source.readInt();
			mSurfaceHeight = source.readInt();
			mTexuteArraySize = source.readInt();
			// Items are read only for a positive count. With a count of zero or less,
			// mTextureItemArray keeps whatever it held, which is null for an instance from the
			// private constructor.
			if(mTexuteArraySize>0) {
				mTextureItemArray = new TextureItem[mTexuteArraySize];
				source.readTypedArray(mTextureItemArray, TextureItem.CREATOR);
			}
		}
		
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(mSurfaceWidth);
			dest.writeInt(mSurfaceHeight);
			dest.writeInt(mTexuteArraySize);
			if(mTexuteArraySize>0) {
				dest.writeTypedArray(mTextureItemArray, flags);
			}
		}
		
		 public static final Parcelable.Creator<GameParam> CREATOR = new Parcelable.Creator<GameParam>() {
			public GameParam createFromParcel(Parcel source) {
				return new GameParam(source);
			}
	
			public GameParam[] newArray(int size) {
				return new GameParam[size];
			}
		};
	}

	public static class TextureItem implements Parcelable{
		public int mWidth;
		public int mHeight;
		public int mFormat;
		public boolean mEnableSDrawable;
		
		public TextureItem() {
			mWidth = 2048;
			mHeight = 2048;
			mFormat = GLES20.GL_RGBA;
			mEnableSDrawable = false;
		}
		
		public TextureItem(Parcel in) {
			readFromParcel(in);
		}
		
		
		public void readFromParcel(Parcel source) {
			mWidth = source.readInt();
			mHeight = source.readInt();
			mFormat = source.readInt();
			mEnableSDrawable = source.readInt()==1?true:false;
		}
		
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(mWidth);
			dest.writeInt(mHeight);
			dest.writeInt(mFormat);
			dest.writeInt(mEnableSDrawable?1:0);
		}
		
		public static Parcelable.Creator<TextureItem> CREATOR = new Parcelable.Creator<TextureItem>() {
			public TextureItem createFromParcel(Parcel source) {
				return new TextureItem(source);
			}
	
			public TextureItem[] newArray(int size) {
				return new TextureItem[size];
			}
		};
		
	}
	
	public static class VRParam implements Parcelable{
		public float mDistortCoffK1;
		public float mDistortCoffK2;
		public float mScale;
		public float mParallax2DX;
		
		public VRParam() {
			mDistortCoffK1 = 250.0f;
			mDistortCoffK2 = 50000.0f;
			mScale = 0.0f;
			mParallax2DX = 0.0f;
		}
		
		public VRParam(Parcel in) {
			readFromParcel(in);
		}
		
		
		public void readFromParcel(Parcel source) {
			mDistortCoffK1 = source.readFloat();
			mDistortCoffK2 = source.readFloat();
			mScale = source.readFloat();
			mParallax2DX = source.readFloat();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeFloat(mDistortCoffK1);
			dest.writeFloat(mDistortCoffK2);
			dest.writeFloat(mScale);
			dest.writeFloat(mParallax2DX);
		}
		
		public static Parcelable.Creator<VRParam> CREATOR = new Parcelable.Creator<VRParam>() {
			public VRParam createFromParcel(Parcel source) {
				return new VRParam(source);
			}

			public VRParam[] newArray(int size) {
				return new VRParam[size];
			}
		};
		
	}
	
}
