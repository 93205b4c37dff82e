/*
 * Shows a dialog listing a room's participants. The list is first filled from RoomManager's
 * current participants for the roomId argument. RoomManager.refresh is then called, and on a
 * response the adapter is refilled from RoomManager. A listener set from outside is called after
 * the dialog's own dismiss handling.
 */
package org.belrito.iris.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.managers.RoomManager;

import java.util.ArrayList;

/** Lists the participants of the room in the "roomId" argument, as the server gives them. */
public class ParticipantsFragment extends androidx.fragment.app.DialogFragment {

    public static final String TAG = "ParticipantsFragment";

    private DialogInterface.OnDismissListener onDismissListener;
    /**
     * Kept as a field so the refresh callback, which can answer after the dialog is built, refills
     * the same list the dialog shows.
     */
    private ArrayAdapter<String> adapter;

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        onDismissListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Without arguments, roomId is null and is passed to RoomManager as null.
        String roomId = getArguments() != null ? getArguments().getString("roomId") : null;
        // The participants are copied into a new ArrayList because ArrayAdapter's clear and addAll
        // change the backing list in place.
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1,
                new ArrayList<>(RoomManager.getInstance().getParticipants(roomId)));
        RoomManager.getInstance().refresh(roomId, new retrofit2.Callback<com.google.gson.JsonObject>() {
            @Override
            public void onResponse(retrofit2.Call<com.google.gson.JsonObject> call, retrofit2.Response<com.google.gson.JsonObject> response) {
                // The response body is not read here; the participants are simply taken from
                // RoomManager again.
                adapter.clear();
                adapter.addAll(RoomManager.getInstance().getParticipants(roomId));
            }

            @Override
            public void onFailure(retrofit2.Call<com.google.gson.JsonObject> call, Throwable t) {
            }
        });
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.view_participants)
                .setAdapter(adapter, null)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }
}
