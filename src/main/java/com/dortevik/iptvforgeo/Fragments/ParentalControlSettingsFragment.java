/*
 * Lets the user change the parental-control password stored under "parentalPassword" in
 * "LPTV_PREF". The save button's handler reads the stored value and checks the three inputs
 * against it. On success it writes the new value and clears the fields.
 */
package com.dortevik.iptvforgeo.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dortevik.iptvforgeo.R;

public class ParentalControlSettingsFragment extends Fragment {

    public ParentalControlSettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_parental_control_setting, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.bt_save_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read on each save, so a password changed here before is the one checked.
                String password = requireActivity().getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getString("parentalPassword", "");
                String oldPass = ((EditText) view.findViewById(R.id.tv_old_password)).getText().toString();
                String newPass = ((EditText) view.findViewById(R.id.tv_new_password)).getText().toString();
                String confirmPass = ((EditText) view.findViewById(R.id.tv_confirm_password)).getText().toString();

                // Checks run in a fixed order and only the first failure is reported: empty fields
                // first, then the old password, then new against confirm. For example, a correct
                // old password with new "1234" and confirm "1243" shows "Password Didn't
                // Matched!!".
                if(oldPass.isEmpty()){
                    Toast.makeText(requireActivity(), "Please Enter Old Password!!", Toast.LENGTH_SHORT).show();
                } else if(newPass.isEmpty()){
                    Toast.makeText(requireActivity(), "Please Enter New Password!!", Toast.LENGTH_SHORT).show();
                } else if(confirmPass.isEmpty()){
                    Toast.makeText(requireActivity(), "Please Enter Confirm Password!!", Toast.LENGTH_SHORT).show();
                } else if(!oldPass.equals(password)){
                    Toast.makeText(requireActivity(), "Old Password is not Correct!!", Toast.LENGTH_SHORT).show();
                } else if(!newPass.equals(confirmPass)){
                    Toast.makeText(requireActivity(), "Password Didn't Matched!!", Toast.LENGTH_SHORT).show();
                } else {
                    SharedPreferences sh = requireActivity().getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE);
                    // apply() writes to disk asynchronously; the new value is already in the
                    // in-memory preferences when the success toast appears.
                    sh.edit().putString("parentalPassword", newPass).apply();
                    Toast.makeText(requireActivity(), "Updated Successfully", Toast.LENGTH_SHORT).show();
                    ((EditText) view.findViewById(R.id.tv_old_password)).setText("");
                    ((EditText) view.findViewById(R.id.tv_new_password)).setText("");
                    ((EditText) view.findViewById(R.id.tv_confirm_password)).setText("");
                }
            }
        });
    }
}
