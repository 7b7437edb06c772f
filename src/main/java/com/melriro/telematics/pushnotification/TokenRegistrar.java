/*
 * Registers the push token with the server by two routes. sendRegistrationToServer asks Firebase
 * Instance ID for the current result and posts it on a background thread once it arrives.
 * sendToken posts a token the caller already holds, on the calling thread. Both end in
 * ServerTokenSender.sendToken, and neither looks at the status code it returns.
 */
package com.melriro.telematics.pushnotification;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import kotlin.Unit;
import kotlin.jvm.internal.Reflection;

import org.jetbrains.anko.AsyncKt;

public final class TokenRegistrar {

  /**
   * Resolves to the simple class name through Kotlin reflection.
   */
  private final String TAG = Reflection.getOrCreateKotlinClass(TokenRegistrar.class).getSimpleName();

  /** Fetches the current push token and sends it to the server in the background. **/

  public final void sendRegistrationToServer(final Context appContext, final String identifier){
    Log.d(TAG,  "sendRegistrationToServer(): Sending token to server ");
    FirebaseInstanceId instanceID = FirebaseInstanceId.getInstance();
    // Play Services task listeners added without an executor run on the main thread, so the
    // network post is moved off it with doAsync.
    instanceID.getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
      public final void onSuccess(final InstanceIdResult instanceIdResult){
        Log.d(TAG,  "sendRegistrationToServer(): Push token received");
        AsyncKt.doAsync(TokenRegistrar.this, null, receiver -> {
            ServerTokenSender sender = new ServerTokenSender();
            sender.sendToken(appContext, instanceIdResult.a(), identifier);

            return Unit.INSTANCE;
        });
      }
    });
    // The failure listener is attached to a second getInstanceId() task, so it reports that
    // request's failure, separately from the success path above.
    instanceID = FirebaseInstanceId.getInstance();
    instanceID.getInstanceId().addOnFailureListener(new OnFailureListener() {
      public final void onFailure(Exception exception){
        Log.e(TokenRegistrar.this.TAG, "Push notification token not refreshed", exception);
        exception.printStackTrace();
      }
    });
  }

  public final void sendToken(Context context, String deviceToken, String deviceId){
      Log.d(TAG,  "Sending token to server ");
  // This runs on the caller's thread and blocks until the HTTP response arrives.
  new ServerTokenSender().sendToken(context,deviceToken, deviceId);}

}
