/*
 * Logs whether the global topic subscription task succeeded, holding no state, so one shared
 * object serves every call.
 */
package za.co.zalvazo.alarm

import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

object TopicSubscriptionListener : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        if (task.isSuccessful) {
            Log.e("TAG", "Global topic subscription successful")
        } else {
            Log.e(
                "TAG",
                "Global topic subscription failed. Error: ${task.exception?.localizedMessage}"
            )
        }
    }

}
