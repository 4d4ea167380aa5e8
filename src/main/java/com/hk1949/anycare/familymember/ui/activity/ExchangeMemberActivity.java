/*
 * Lists member names in a ListView whose rows match the members list one for one, the main user
 * first. The list starts with the main user alone and is rebuilt when the server's family members
 * arrive. A click sets that member as the current user, returns its name with RESULT_OK and
 * closes.
 */
package com.hk1949.anycare.familymember.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hk1949.anycare.R;
import com.hk1949.anycare.base.BaseActivity;
import com.hk1949.anycare.bean.Person;
import com.hk1949.anycare.url.URL;
import com.hk1949.anycare.utils.JsonUtil;
import com.hk1949.anycare.utils.Logger;
import com.hk1949.request.JsonRequestProxy;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Member picker: the user and the family members the server holds. The chosen one becomes the
 * current user, and its name goes back under "personName".
 */
public class ExchangeMemberActivity extends BaseActivity {
    /**
     * members and the adapter must stay in the same order, since a clicked row's position indexes
     * members; show rebuilds both together.
     */
    private final List<Person> members = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_member);
        setTitle("切换成员");
        setLeftImageButtonListener(finishActivity);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView listView = (ListView) findViewById(R.id.lv_members);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Person person = members.get(position);
                mUserManager.setCurrentUser(person);
                setResult(RESULT_OK, new Intent().putExtra("personName", person.getPersonName()));
                finish();
            }
        });
        // The main user is listed and selectable before the request returns, and stays so if it
        // fails.
        show(new ArrayList<Person>());
        rqMembers();
    }

    private void show(List<Person> family) {
        members.clear();
        members.add(mUserManager.getMainUserCached());
        // Each call replaces the whole list, so a reply never duplicates earlier rows.
        members.addAll(family);
        adapter.clear();
        for (Person person : members) {
            adapter.add(person.getPersonName());
        }
    }

    private void rqMembers() {
        JsonRequestProxy rq = new JsonRequestProxy(URL.queryFamilyMembers(mUserManager.getToken()));
        rq.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String response) {
            }

            @Override
            public void onResponseError(String errorMsg) {
                // On failure the list keeps only the main user.
                hideProgressDialog();
                showToast("获取家庭成员失败");
            }

            @Override
            public void onResult(String result) {
                hideProgressDialog();
                // When getSuccess returns null the list stays as it was.
                JSONObject response = JsonUtil.getSuccess(getActivity(), result);
                if (response != null) {
                    Logger.e("ExchangeMemberActivity", result);
                    // Gson fills Person objects from the data array's items; the TypeToken
                    // subclass carries the List<Person> element type.
                    show(new Gson().<List<Person>>fromJson(response.optJSONArray("data").toString(),
                            new TypeToken<List<Person>>() {
                            }.getType()));
                }
            }

            @Override
            public void onResponseLocal(String response) {
            }
        });
        // The dialog is shown before posting, and both the error and the result callbacks hide it.
        showProgressDialog();
        rq.post();
    }
}
