/*
 * Forwards a result to Unity by wrapping it as {"type": result} and sending it to the
 * getlocallanguageback method of the XinMTCallbackController game object.
 */
package pelbedor;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class UnityCallBackController 
{
	public static final boolean IsDebug = false;
	private static final String TAG = "Unity3DCallback";
	public static void callback(Object result)
	{
		JSONObject jsonObj = new JSONObject();
				
		try {
			jsonObj.put("type", result);
		} catch (Exception e) {e.printStackTrace();}
				
		// result.toString() throws on a null result, so a null result never reaches Unity.
		Log.d(TAG, "send message to Unity3D, message data=" + result.toString());
				
		UnityPlayer.UnitySendMessage("XinMTCallbackController", "getlocallanguageback", jsonObj.toString());
	}

}
