package com.gartalia.vrlauncher.action.pay;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.gartalia.sweedee.downloadinterface.Engines;
import com.gartalia.user.member.task.Members;
import com.gartalia.user.member.task.UserManager;
import com.gartalia.vrlauncher.manager.AccountManager;
import com.valrador.vrstore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import standin.StandInServer;

/**
 * Recharge records for the signed-in member, and the reload after a wallet change.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeRecordTest {

    private static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void listsRecordsWithDateAndAmountAndReloadsAfterAWalletChange() {
        String mobile = Members.signIn();
        StandInServer.onServer("Accounts.recharge", mobile, 1, 1250, "$");
        StandInServer.onServer("Accounts.recharge", mobile, 6, 50, "VC");
        RechargeRecordActivity activity = Robolectric.buildActivity(RechargeRecordActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listview);
        Engines.await(() -> list.getAdapter().getCount() == 2);
        assertEquals("50 bonus coins", text(list, 0, R.id.tv_amount)); // newest first
        assertEquals("$ 12.5", text(list, 1, R.id.tv_amount));
        // The date column starts with today's date and is 16 characters long.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(today, text(list, 1, R.id.tv_date).substring(0, 10));
        assertEquals(16, text(list, 1, R.id.tv_date).length()); // yyyy-MM-dd HH:mm

        // 300 in "$" is shown as "$ 3.0". It appears only after the account request below, and at
        // the top as the newest record.
        StandInServer.onServer("Accounts.recharge", mobile, 1, 300, "$");
        AccountManager.getInstance().requestAccount(); // the wallet changed: balances reload, listeners hear it
        Engines.await(() -> list.getAdapter().getCount() == 3);
        assertEquals("$ 3.0", text(list, 0, R.id.tv_amount));
        UserManager.getInstance().logout(true);
    }
}
