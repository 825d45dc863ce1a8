package com.baidu.platform.comjni.map.cloud;

import android.os.Looper;

import com.baidu.mapapi.http.HttpClient;
import com.quaderia.kinth.checkin.AppTestCase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** b hands an HTTP answer or error to its owner a */
public class BTest extends AppTestCase {

    @Test
    public void handsAnswersAndErrorsToItsOwner() throws Exception {
        a owner = new a();
        b callback = new b(owner);
        callback.onSuccess("{\"status\":0}");
        assertEquals("{\"status\":0}", owner.answer);

        // from another thread the answer is kept at once and handed over on the owner's thread
        Thread network = new Thread(() -> callback.onSuccess("{\"status\":1}"));
        network.start();
        network.join();
        assertEquals("{\"status\":1} {\"status\":0}", owner.g + " " + owner.answer);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{\"status\":1}", owner.answer);

        callback.onFailed(HttpClient.HttpStateError.NETWORK_ERROR);
        assertEquals(-3, owner.error);
        callback.onFailed(HttpClient.HttpStateError.SERVER_ERROR);
        assertEquals(1, owner.error);
    }
}
