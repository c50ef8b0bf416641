/*
 * Lets the user edit their area, school, grade and class, then posts them to the server and stores
 * the returned user locally. The stored user JSON seeds the id fields. Region data is parsed on a
 * background thread and signalled back through the main-thread handler, and the area picker only
 * opens after that. Choosing an area reloads schools, and a new school or grade reloads
 * classrooms, so requests chain area, schools, classrooms, each response re-selecting the saved
 * id. The id fields hold the current choice, an empty string meaning none, and save checks them
 * before sending.
 */
package com.mibetia.qds.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.mibetia.qds.R;
import com.mibetia.qds.adapter.PersonalClassRoomSpinnerAdapter;
import com.mibetia.qds.adapter.PersonalGradeSpinnerAdapter;
import com.mibetia.qds.adapter.PersonalSchoolSpinnerAdapter;
import com.mibetia.qds.base.BaseActivity;
import com.mibetia.qds.protocol.RequestUrl;
import com.mibetia.qds.protocol.bean.CheckLoginResp;
import com.mibetia.qds.protocol.bean.ClassRoomResp;
import com.mibetia.qds.protocol.bean.GradeBean;
import com.mibetia.qds.protocol.bean.ProvinceBean;
import com.mibetia.qds.protocol.bean.SaveUserResp;
import com.mibetia.qds.protocol.bean.SchoolListResp;
import com.mibetia.qds.protocol.http.GsonRequest;
import com.mibetia.qds.util.DialogUtils;
import com.mibetia.qds.util.ProvinceHelper;
import com.mibetia.qds.util.StringUtils;
import com.mibetia.qds.view.CustomToolbar;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人信息：所在地区（省/市/区）、学校、年级、班级，保存后更新本地用户信息。
 */
public class PersonalMessageActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

    private TextView tvArea;
    private Spinner spSchool;
    private Spinner spGrade;
    private Spinner spClassroom;

    /**
     * Holds the parsed region data; it is filled on the thread started in onCreate and read by the
     * picker in the area click handler.
     */
    private final ProvinceHelper provinceHelper = new ProvinceHelper();
    /**
     * Set only by the handler on a success message; until then a tap on the area shows a wait
     * toast instead of the picker, and after a failed parse it stays false.
     */
    private boolean isLoaded;
    /**
     * Current selection ids; empty means not chosen. They start from the stored user and are
     * replaced by picker and spinner choices.
     */
    private String provinceId = "";
    private String cityId = "";
    private String areaId = "";
    private String schoolId = "";
    private String classroomId = "";

    /**
     * Backing lists for the school and class spinners, cleared and refilled in place by the load
     * methods before the adapters are notified.
     */
    private final List<SchoolListResp.ResultBean> schoolList = new ArrayList<>();
    private final List<GradeBean> gradeList = GradeBean.getDefaultGrades();
    private final List<ClassRoomResp.ResultBean> classroomList = new ArrayList<>();
    private PersonalSchoolSpinnerAdapter schoolAdapter;
    private PersonalGradeSpinnerAdapter gradeAdapter;
    private PersonalClassRoomSpinnerAdapter classroomAdapter;

    /**
     * Bound to the main looper, so isLoaded and the toast are touched on the UI thread even though
     * ProvinceHelper runs on another thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == ProvinceHelper.MSG_LOAD_SUCCESS) {
                isLoaded = true;
            } else if (msg.what == ProvinceHelper.MSG_LOAD_FAILED) {
                toast("地区数据解析失败");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_message);
        initView();
        // Parsing the region JSON on its own thread keeps onCreate from waiting; the result
        // arrives later as a handler message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                provinceHelper.initJsonData(getApplicationContext(), handler);
            }
        }).start();
    }

    protected void initView() {
        CustomToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("个人信息");
        toolbar.setOnToolbarClickListener(new CustomToolbar.OnToolbarClickListener() {
            @Override
            public void onClickLeft() {
                finish();
            }
        });
        ((TextView) findViewById(R.id.personal_name)).setText(prefs.getRealName());
        tvArea = findViewById(R.id.personal_area);
        spSchool = findViewById(R.id.personal_school);
        spGrade = findViewById(R.id.personal_grade);
        spClassroom = findViewById(R.id.personal_classroom);

        // A missing or unparsable stored user falls back to a new empty bean instead of null, so
        // the getters below have an object to run on.
        CheckLoginResp.ResultBean user = null;
        try {
            user = new Gson().fromJson(prefs.getUserInfo(), CheckLoginResp.ResultBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (user == null) {
            user = new CheckLoginResp.ResultBean();
        }
        provinceId = nonNull(user.getProvinceId());
        cityId = nonNull(user.getCityId());
        areaId = nonNull(user.getAreaId());
        schoolId = nonNull(user.getSchoolId());
        classroomId = nonNull(user.getClassroomId());
        tvArea.setText(areaName());

        schoolAdapter = new PersonalSchoolSpinnerAdapter(this, schoolList);
        gradeAdapter = new PersonalGradeSpinnerAdapter(this, gradeList);
        classroomAdapter = new PersonalClassRoomSpinnerAdapter(this, classroomList);
        spSchool.setAdapter(schoolAdapter);
        spGrade.setAdapter(gradeAdapter);
        spClassroom.setAdapter(classroomAdapter);
        spGrade.setSelection(gradeAdapter.getSelectItemPosition(user.getGradeId()));
        spSchool.setOnItemSelectedListener(this);
        spGrade.setOnItemSelectedListener(this);
        spClassroom.setOnItemSelectedListener(this);

        tvArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLoaded) {
                    toast("地区数据加载中，请稍后...");
                    return;
                }
                provinceHelper.showPickerView(PersonalMessageActivity.this,
                        new ProvinceHelper.OnOptionsSelectBeanListener<ProvinceBean, ProvinceBean.CityBean, ProvinceBean.CityBean.AreaBean>() {
                            @Override
                            public void onOptionsSelect(ProvinceBean province, ProvinceBean.CityBean city, ProvinceBean.CityBean.AreaBean area) {
                                provinceId = province.getId();
                                cityId = city.getId();
                                // The area may have no id or name, so both go through nonNull and
                                // the label is trimmed; with an empty area name the text ends
                                // after the city instead of with a trailing space. A new area
                                // invalidates the school list, so schools are fetched again.
                                areaId = nonNull(area.getId());
                                tvArea.setText(String.format("%s %s %s", province.getName(), city.getName(), nonNull(area.getName())).trim());
                                loadSchools();
                            }
                        });
            }
        });
        findViewById(R.id.personal_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // With a stored area, the school and class spinners are filled at start, and the responses
        // re-select the saved school and class.
        if (!areaId.isEmpty()) {
            loadSchools();
        }
    }

    /**
     * Maps null to an empty string so the ids can be compared, tested with isEmpty and
     * concatenated into URLs without null checks.
     */
    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * Names of the stored province, city and area, looked up in the same asset the picker reads.
     */
    private String areaName() {
        // Walks province, city, then area, appending each matching name after a space, giving for
        // example "Province City Area"; a level with no matching id adds nothing below it. If no
        // province matches, the builder stays empty and the prompt text is returned. The asset is
        // read on the calling thread, here the main thread inside initView.
        StringBuilder name = new StringBuilder();
        try (Reader reader = new InputStreamReader(getAssets().open("province.json"), "UTF-8")) {
            for (ProvinceBean p : new Gson().fromJson(reader, ProvinceBean[].class)) {
                if (!provinceId.equals(p.getId())) continue;
                name.append(p.getName());
                for (ProvinceBean.CityBean c : p.getCity()) {
                    if (!cityId.equals(c.getId())) continue;
                    name.append(" ").append(c.getName());
                    for (ProvinceBean.CityBean.AreaBean a : c.getArea()) {
                        if (areaId.equals(a.getId())) name.append(" ").append(a.getName());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name.length() > 0 ? name.toString() : "请选择所在地区";
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A school change records its id, and a school or grade change reloads classrooms because
        // the class request takes both schoolId and gradeId; a class change only records the id
        // for save.
        if (parent == spSchool) {
            schoolId = schoolList.get(position).getId();
            loadClassrooms();
        } else if (parent == spGrade) {
            loadClassrooms();
        } else {
            classroomId = classroomList.get(position).getId();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Converts the id of the grade at the spinner's current position to a string, as sent in both
     * the classroom query and the save form.
     */
    private String getGradeId() {
        return String.valueOf(gradeList.get(spGrade.getSelectedItemPosition()).getId());
    }

    private void loadSchools() {
        // The GET query carries the current province, city and area ids plus the access token; the
        // progress dialog is dismissed in both callbacks.
        String url = prefs.getServerUrl() + RequestUrl.GET_SCHOOL_LIST + "?access_token=" + prefs.getAccessToken()
                + "&provinceId=" + provinceId + "&cityId=" + cityId + "&areaId=" + areaId;
        DialogUtils.showProgressDialog(this);
        queue.add(new GsonRequest<>(Request.Method.GET, url, SchoolListResp.class, new Response.Listener<SchoolListResp>() {
            @Override
            public void onResponse(SchoolListResp response) {
                DialogUtils.dismissProgressDialog();
                // A non-zero code or missing result keeps the previous school list and ids,
                // showing the server message if there is one.
                if (response.getCode() != 0 || response.getResult() == null) {
                    if (!StringUtils.isNullOrEmpty(response.getMessage())) toast(response.getMessage());
                    return;
                }
                schoolList.clear();
                schoolList.addAll(response.getResult());
                schoolAdapter.notifyDataSetChanged();
                // An empty list clears schoolId, so the following loadClassrooms empties the
                // classes and save refuses with the school prompt.
                if (schoolList.isEmpty()) {
                    toast("该地区暂无学校");
                    schoolId = "";
                } else {
                    // Otherwise the adapter finds the position of the saved school, and schoolId
                    // is set from the entry at that position, so it names a school in the new
                    // list.
                    int position = schoolAdapter.getSelectItemPosition(schoolId);
                    spSchool.setSelection(position);
                    schoolId = schoolList.get(position).getId();
                }
                // Reached after both branches, so the class list follows the school just chosen or
                // cleared.
                loadClassrooms();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtils.dismissProgressDialog();
            }
        }));
    }

    private void loadClassrooms() {
        // Without a school there is nothing to ask for, so the class list is emptied locally; no
        // progress dialog is shown for this request and network errors are ignored.
        if (schoolId.isEmpty()) {
            classroomList.clear();
            classroomAdapter.notifyDataSetChanged();
            return;
        }
        String url = prefs.getServerUrl() + RequestUrl.GET_CLASS_ROOM_LIST + "?access_token=" + prefs.getAccessToken()
                + "&schoolId=" + schoolId + "&gradeId=" + getGradeId();
        queue.add(new GsonRequest<>(Request.Method.GET, url, ClassRoomResp.class, new Response.Listener<ClassRoomResp>() {
            @Override
            public void onResponse(ClassRoomResp response) {
                if (response.getCode() != 0 || response.getResult() == null) {
                    if (!StringUtils.isNullOrEmpty(response.getMessage())) toast(response.getMessage());
                    return;
                }
                classroomList.clear();
                classroomList.addAll(response.getResult());
                classroomAdapter.notifyDataSetChanged();
                // As with schools, the saved class id is re-selected from the new list; when the
                // list is empty, classroomId keeps its old value, which save then leaves out.
                if (!classroomList.isEmpty()) {
                    int position = classroomAdapter.getSelectItemPosition(classroomId);
                    spClassroom.setSelection(position);
                    classroomId = classroomList.get(position).getId();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }));
    }

    private void save() {
        // Province and school are required; city, area and class may be empty.
        if (provinceId.isEmpty()) {
            toast("请选择所在地区");
            return;
        }
        if (schoolId.isEmpty()) {
            toast("请选择学校");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("provinceId", provinceId);
        params.put("cityId", cityId);
        params.put("areaId", areaId);
        params.put("schoolId", schoolId);
        params.put("gradeId", getGradeId());
        // An empty class list sends an empty class id rather than one left over from an earlier
        // school.
        params.put("classroomId", classroomList.isEmpty() ? "" : classroomId);
        params.put("token", prefs.getAppToken());
        params.put("userName", prefs.getUserName());
        params.put("access_token", prefs.getAccessToken());
        DialogUtils.showProgressDialog(this, "正在保存，请稍后...");
        queue.add(new GsonRequest<>(Request.Method.POST, prefs.getServerUrl() + RequestUrl.GET_USER_UPDATE, SaveUserResp.class,
                params, new Response.Listener<SaveUserResp>() {
            @Override
            public void onResponse(SaveUserResp response) {
                DialogUtils.dismissProgressDialog();
                // Only a zero code with a result counts as saved; the returned user replaces the
                // stored one before the screen closes.
                if (response.getCode() == 0 && response.getResult() != null) {
                    prefs.saveUserFromUpdate(response.getResult());
                    toast("保存成功！");
                    finish();
                } else if (!StringUtils.isNullOrEmpty(response.getMessage())) {
                    toast(response.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtils.dismissProgressDialog();
                toast("保存失败，请重试！");
            }
        }));
    }
}
