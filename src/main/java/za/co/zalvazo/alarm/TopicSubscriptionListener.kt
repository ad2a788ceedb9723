package za.co.zalvazo.alarm

import android.util.Log

object TopicSubscriptionListener : h.d.b.c.i.d<Void> {
    /**
     * Logs the outcome only; a failed subscription is not retried.
     */
    override fun a(task: h.d.b.c.i.i_2<Void>) {
        if (task.o()) {
            Log.e("TAG", "Global topic subscription successful")
        } else {
            Log.e(
                "TAG",
                "Global topic subscription failed. Error: ${task.j()?.localizedMessage}"
            )
        }
    }

}
