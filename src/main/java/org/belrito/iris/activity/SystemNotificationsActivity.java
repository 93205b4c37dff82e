/*
 * Lists the in-app notifications held by NotificationController in a plain list, newest first,
 * each row showing the message and a relative time; when there are none a text view replaces the
 * list. Tapping a row returns RESULT_OK with that notification's type under "id" and closes the
 * screen.
 */
package org.belrito.iris.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.datamodel.NotificationModel;
import org.belrito.iris.managers.NotificationController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the in-app notifications, newest first. Tapping one returns RESULT_OK with its type under
 * the int extra "id", so the main screen can open the matching settings.
 */
public class SystemNotificationsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.system_notifications);
        // The reversal is done on a copy, so the controller's own list keeps its order; the last
        // stored notification comes first.
        final List<NotificationModel> notifications = new ArrayList<>(NotificationController.getInstance().getNotifications());
        Collections.reverse(notifications);
        List<String> rows = new ArrayList<>();
        for (NotificationModel notification : notifications) {
            rows.add(notification.getMessage() + "\n" + DateUtils.getRelativeTimeSpanString(notification.getTime()));
        }
        ListView list = new ListView(this);
        TextView empty = new TextView(this);
        empty.setText(R.string.no_notifications);
        // With no notifications the text view becomes the content, and the list is set up but
        // never attached.
        setContentView(notifications.isEmpty() ? empty : list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The position indexes the reversed copy, which matches the rows because both were
            // built in the same order.
            setResult(RESULT_OK, new Intent().putExtra("id", notifications.get(position).getType()));
            finish();
        });
    }
}
