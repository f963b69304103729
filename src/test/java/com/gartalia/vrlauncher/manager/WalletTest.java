package com.gartalia.vrlauncher.manager;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.gartalia.sweedee.downloadinterface.Engines;
import com.gartalia.user.member.task.Members;
import com.gartalia.user.member.task.UserManager;
import com.gartalia.vrlauncher.MainActivity;
import com.gartalia.vrlauncher.model.RechargeHistory;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @Test
    public void balanceArrivesAfterRecharge() {
        String mobile = Members.signIn();
        // Credits 500 in currency 6 before the balance is asked for, so both values can be
        // checked.
        StandInServer.onServer("Accounts.recharge", mobile, 6, 500, "VC");
        final int[] changes = {0};
        AccountManager am = AccountManager.getInstance();
        AccountManager.AccountListener l = (type, accounts) -> changes[0]++;
        am.addListener(l);
        am.requestAccount();
        Engines.await(() -> am.getAccount() != null && am.getAccount().amount == 500f);
        assertEquals(6, am.getAccount().currencyId);
        am.removeListener(l);
        // Logging out clears the cached account, so getAccount returns null at once.
        UserManager.getInstance().logout(true);
        assertEquals(null, am.getAccount());
    }

    @Test
    public void walletChangeReloadsTheBalanceForVrMode() throws Exception {
        Field f = AccountManager.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null); // as at app start: it hears this application's broadcasts
        Robolectric.buildActivity(MainActivity.class).setup();
        String mobile = Members.register("secret");
        StandInServer.onServer("Accounts.recharge", mobile, 6, 120, "VC");
        UserManager.getInstance().login(mobile, "secret");
        AccountManager am = AccountManager.getInstance();
        Engines.await(() -> am.getAccount() != null && am.getAccount().amount == 120f);

        // This second recharge of 30 is seen only after the wallet-change broadcast asks for a
        // reload: 120 + 30 = 150.
        StandInServer.onServer("Accounts.recharge", mobile, 6, 30, "VC");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.gartalia.sweedee.USER_WALLET_CHANGE_ACTION"));
        Engines.await(() -> am.getAccount().amount == 150f);
        // Only the last message sent is checked: field 1 names the method and field 2 carries the
        // amount as "150", not "150.0".
        List<String[]> sent = UnityPlayer.getMessages();
        assertEquals("notifyUnityAccountChange", sent.get(sent.size() - 1)[1]);
        assertEquals("150", sent.get(sent.size() - 1)[2]);
    }

    @Test
    public void orderStaysUnpaidUntilPaid() {
        Members.signIn();
        PaymentManager pm = PaymentManager.getInstance();
        final int[] result = {-1};
        PaymentManager.OrderCallback cb = r -> result[0] = r;
        long uid = UserManager.getInstance().getUserId();
        pm.createOrder("Album 7", uid, 7, 1, 300, 6, cb, null);
        // -1 means no answer yet; 0 is success.
        Engines.await(() -> result[0] != -1);
        assertEquals(0, result[0]);
        PaymentManager.Order order = pm.getLastOrder();
        assertEquals(PaymentManager.Order.STATUS_UNPAID, order.status);

        // Once paid, creating the same order again returns the existing order id with paid status,
        // not a new order.
        StandInServer.onServer("Accounts.pay", order.orderId);
        // Reset so the wait sees the second answer, not the first.
        result[0] = -1;
        pm.createOrder("Album 7", uid, 7, 1, 300, 6, cb, null);
        Engines.await(() -> result[0] != -1);
        assertEquals(order.orderId, pm.getLastOrder().orderId);
        assertEquals(PaymentManager.Order.STATUS_PAID, pm.getLastOrder().status);
    }

    @Test
    public void rechargeHistoryArrives() {
        String mobile = Members.signIn();
        StandInServer.onServer("Accounts.recharge", mobile, 1, 1200, "$");
        StandInServer.onServer("Accounts.recharge", mobile, 6, 50, "VC");
        final Object[] got = {null};
        Handler h = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Any message other than a successful history result is stored as a string, so the
                // wait ends and the cast below fails.
                got[0] = msg.what == RechargeManager.MSG_RECHARGE_HISTORY && msg.arg1 == 0 ? msg.obj : "error";
            }
        };
        RechargeManager.getInstance().requestRechargeHistory(2, 1, 1000, h);
        Engines.await(() -> got[0] != null);
        RechargeHistory history = (RechargeHistory) got[0];
        // Listed in reverse order of recharge: the later 50 VC comes before the 1200 $.
        assertEquals(2, history.data.size());
        assertEquals(50, history.data.get(0).amount);
        assertEquals(1200, history.data.get(1).amount);
        assertEquals("$", history.data.get(1).symbol);
    }
}
