/*
 * Follows tracking events from NativeBridge through MessageStore to the server's TrackingHandler,
 * which collects each JSON message it receives in received. An event sent through the bridge after
 * its config has loaded shows how parameters are named and typed. Two messages saved straight into
 * store slot 0 show what happens to a refused message and to one that mixes game versions. Each
 * wait ends only once slot 0 is empty, that is, once the sender has taken the message.
 */
package com.solsatra.android.ANMP.GloftLBCR;

import android.app.Activity;

import com.solsatra.android.MidletTestRunner;
import com.solsatra.android.wrapper.DeviceInfo;
import com.solsatra.android2d.bridge.NativeBridge;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import standin.TrackingHandler;

import static com.solsatra.android.TestSupport.await;
import static com.solsatra.android.TestSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(MidletTestRunner.class)
public class TrackingTest
{
    @Test
    public void eventsReachTheServerARefusedMessageIsDroppedAndVersionsGoApart() throws Exception
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // DeviceInfo gets the activity before the bridge starts, since the bridge's work goes
        // through it.
        DeviceInfo.attach(activity, null);
        startServer();
        // received is static, so clearing it lets index 0 be this test's first message.
        TrackingHandler.received.clear();
        final MessageStore store = MessageStore.getInstance();

        NativeBridge.init("BFLL", "14.0", activity.getString(R.string.tracking_config_url), "GAND");
        assertNotNull(NativeBridge.getInstance());
        // The config fetched from tracking_config_url supplies a "url" value. Sending waits until
        // it is there.
        await(() -> NativeBridge.getValue("url", null) != null);
        // The event type 51854 takes three values. The assertions below show the first sent as the
        // integer click_type and the third as popup_id.
        NativeBridge.sendEvent(51854, new String[] { "INT:2", "pc1", "popup1" });

        // Both conditions are needed: the server has the message, and the store has let go of slot
        // 0.
        await(() -> !TrackingHandler.received.isEmpty() && !store.hasMessage(0));
        JSONObject message = TrackingHandler.received.get(0);
        assertEquals("14.0", message.getString("ver"));
        JSONObject event = message.getJSONArray("events").getJSONObject(0);
        assertEquals(51854, event.getInt("type"));
        // named by the server config's parameters; "INT:" values go as numbers
        assertEquals(2, event.getJSONObject("data").getInt("click_type"));
        assertEquals("popup1", event.getJSONObject("data").getString("popup_id"));

        // an event without data: the server refuses it (996), the sender drops it and keeps a copy
        store.save(new NetworkMessage(new JSONObject("{'ver':'14.0','platform':'android','events':[{'type':51853}]}")), 0);
        await(() -> !store.hasMessage(0));
        // The copy of the refused message is a file in the app's files directory whose name starts
        // with the refusal code.
        String[] refused = activity.getFilesDir().list((dir, name) -> name.startsWith("Refused_996_"));
        assertEquals(1, refused.length);
        // The size is still 1, so the refused message never reached the handler as a received
        // message.
        assertEquals(1, TrackingHandler.received.size());

        // events of two game versions go out in two messages
        store.save(new NetworkMessage(new JSONObject("{'ver':'14.0','platform':'android','events':["
            + "{'type':51853,'data':{'ver':'14.0'}},{'type':51853,'data':{'ver':'15.0'}}]}")), 0);
        // Three messages in all: the first event's, then one for each of the two versions in the
        // saved message.
        await(() -> TrackingHandler.received.size() == 3 && !store.hasMessage(0));
        // The second message holds only the 14.0 event, so the events were split by version rather
        // than duplicated.
        assertEquals(1, TrackingHandler.received.get(1).getJSONArray("events").length());
        JSONObject later = TrackingHandler.received.get(2).getJSONArray("events").getJSONObject(0);
        assertEquals("15.0", later.getJSONObject("data").getString("ver"));
    }
}
