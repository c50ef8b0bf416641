/*
 * Shows a tree of papers that the user filters through a header menu, and reloads it from the
 * server whenever the selection changes or the fragment comes back into view. onCreate reads the
 * header data from the arguments, and onViewCreated builds the menu from it and wires menu clicks
 * to getPaperTreeData. That method turns the header data and each container's checked item into
 * query parameters and sends a GET through the inherited request queue. A success response is
 * parsed into TreeNode roots with recursively built children and handed to a new TreeViewAdapter.
 * The fields headDataBean, containers, type and needReLoad are shared by these paths, and
 * needReLoad records a load that was skipped because its data was not yet available.
 */
package com.mibetia.qds.fragment.learn;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mibetia.qds.R;
import com.mibetia.qds.adapter.PaperTreeNodeBinder;
import com.mibetia.qds.adapter.PaperTreeTeacherBinder;
import com.mibetia.qds.base.App;
import com.mibetia.qds.fragment.help.BaseTitleFragment;
import com.mibetia.qds.protocol.RequestUrl;
import com.mibetia.qds.protocol.bean.HeadMenuResp;
import com.mibetia.qds.protocol.bean.MenuItemTextViewBean;
import com.mibetia.qds.protocol.bean.PaperTreeBean;
import com.mibetia.qds.protocol.bean.PaperTreeNode;
import com.mibetia.qds.protocol.bean.PaperTreeTeacherNode;
import com.mibetia.qds.protocol.bean.StringResultResp;
import com.mibetia.qds.protocol.http.GsonRequest;
import com.mibetia.qds.util.DialogUtils;
import com.mibetia.qds.util.StringUtils;
import com.mibetia.qds.view.HeadMenuItemContainer1;
import com.mibetia.qds.view.HeadMenuLinearLayout1;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import tellh.com.recyclertreeview_lib.TreeNode;
import tellh.com.recyclertreeview_lib.TreeViewAdapter;
import tellh.com.recyclertreeview_lib.TreeViewBinder;

public class ChildLearnFragment extends BaseTitleFragment {
    /**
     * Argument key whose Serializable value is read in onCreate; without it the fragment never
     * builds its menu or loads anything.
     */
    public final static String KEY_HEAD_BEAN = "headDataBean";

    /**
     * Supplies the menu layout, the identifying parameter name and its type value, and is replaced
     * by refreshHeadDataBean.
     */
    private HeadMenuResp.HeadDataBean headDataBean;
    private String title;

    private HeadMenuLinearLayout1 headMenuLinearLayout;
    private RecyclerView recyclerView;

    //每一项菜单容器
    private List<HeadMenuItemContainer1> containers = new ArrayList<>();
    /**
     * Set when a load was attempted before headDataBean or containers existed, so that onResume
     * loads even without the visibility check.
     */
    private boolean needReLoad = false;

    /**
     * Copied from headDataBean in onViewCreated; the value 1 selects teacher nodes and disables
     * click toggling, and both binders receive it.
     */
    private int type;

    /**
     * Built on the first expired response and reused afterwards; showing it only when hidden keeps
     * repeated responses from stacking dialogs.
     */
    private AlertDialog payDialog = null;

    public ChildLearnFragment(String title) {
        this.title = title;
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            headDataBean = (HeadMenuResp.HeadDataBean) getArguments().getSerializable(KEY_HEAD_BEAN);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_child_learn, null);

        headMenuLinearLayout = view.findViewById(R.id.head_menu);
        recyclerView = view.findViewById(R.id.learn_rv);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no header data the menu, click listener and layout manager are all skipped, and
        // containers stays the initial empty list.
        if (headDataBean == null) {
            return;
        }

        headMenuLinearLayout.initViewByData(headDataBean);//设置头部菜单的显示
        //设置学习树按什么样的方式显示
        type = headDataBean.getType();
        // This list is what onResume, refreshHeadDataBean and onUserStudyCenterClicked later pass,
        // so reloads use the current menu selection.
        containers = headMenuLinearLayout.getCurMenuItemContainer();

        headMenuLinearLayout.setOnMenuItemClickListener(new HeadMenuLinearLayout1.OnMenuItemClickListener() {
            @Override
            public void onClick(List<HeadMenuItemContainer1> menuContainers) {

                getPaperTreeData(menuContainers);
            }
        });
        // The adapter is only attached once a response arrives, so the list is empty until the
        // first successful load.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }


    /**
     * Reloads with the stored containers; the type field is not updated here and keeps the value
     * set in onViewCreated.
     */
    public void refreshHeadDataBean(HeadMenuResp.HeadDataBean headDataBean) {

        this.headDataBean = headDataBean;
        getPaperTreeData(containers);
        Log.e("refreshHeadDataBean", "refreshHeadDataBean");
    }

    @Override
    public void onResume() {
        super.onResume();

        if (needReLoad || (getUserVisibleHint() && App.getCtx().getCheckedMenu() == 1)) {
            //底部菜单为首页
            getPaperTreeData(containers);
        }
    }

    //刷新列表
    private void refreshRecycleView(final List<TreeNode> nodes, final Map<String, String> params) {

        // A new adapter is created for every response, replacing the previous tree and its expand
        // state; params reach only PaperTreeNodeBinder.
        final TreeViewAdapter adapter = new TreeViewAdapter(
                nodes, Arrays.asList(new TreeViewBinder[]{new PaperTreeNodeBinder(getContext(), type, params), new PaperTreeTeacherBinder(getContext(), type)}));

        recyclerView.setAdapter(adapter);

        // 设置事件监听
        adapter.setOnTreeNodeListener(new TreeViewAdapter.OnTreeNodeListener() {
            @Override
            public boolean onClick(TreeNode node, RecyclerView.ViewHolder holder) {
                // Leaf nodes never toggle, and when type is 1 no node toggles, because teacher
                // trees are shown flat under this listener.
                if (!node.isLeaf() && 1 != type) {
                    // Update and toggle the node.
                    onToggle(!node.isExpand(), holder);
                    if (!node.isExpand()) {
                        adapter.collapseBrotherNode(node);
                    }
                }
                return false;
            }

            @Override
            public void onToggle(boolean isExpand, RecyclerView.ViewHolder holder) {
                //设置展开收回时的动画效果
                PaperTreeNodeBinder.ViewHolder dirViewHolder = (PaperTreeNodeBinder.ViewHolder) holder;
                ImageView ivArrow = dirViewHolder.getExpandImg();
                // Relative rotation by plus or minus 90 degrees, so an expand followed by a
                // collapse returns the arrow to its starting angle.
                int rotateDegree = isExpand ? 90 : -90;
                ivArrow.animate().rotationBy(rotateDegree).start();
            }
        });

        recyclerView.clearAnimation();
    }

    /**
     * Malformed JSON yields null after the stack trace is printed; refreshPaperTree then throws on
     * that entry and abandons the whole refresh.
     */
    private PaperTreeBean createdPaperTree(String resultStr) {
        PaperTreeBean paperTree = null;
        //构建树
        try {
            paperTree = new Gson().fromJson(resultStr, PaperTreeBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return paperTree;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.e("setUserVisibleHint", isVisibleToUser + "");
    }

    /**
     * Called from outside the fragment; it uses the same visibility test as onResume but ignores
     * needReLoad.
     */
    public void onUserStudyCenterClicked() {

        if (getUserVisibleHint() && App.getCtx().getCheckedMenu() == 1) {
            //底部菜单为首页
            getPaperTreeData(containers);
        }
    }

    //根据参数请求服务器数据
    private void getPaperTreeData(List<HeadMenuItemContainer1> containers) {
        try {
            //学习树中 每一级都有标识参数和关键字参数 将这些参数依次拼接到url后 用以服务器端处理返回数据
            if (headDataBean == null || containers == null) {
                // Remembers the skipped load so the next onResume retries it.
                needReLoad = true;
                return;
            }
            needReLoad = false;
            final Map<String, String> params = new HashMap<>();
            DialogUtils.showProgressDialog(getContext(), "加载中，请稍后...", R.color.white, R.style.ActivityDialogStyle);
            // Keys share one HashMap, so a checked item whose child parameter equals this name
            // overwrites it; e.g. mobile=1 plus position=99 gives two pairs.
            params.put(headDataBean.getParam(), headDataBean.getType() + "");  // 拼接学习树的标识参数 如：mobile=1;

            MenuItemTextViewBean menuItemTextViewBean;   // 拼接学习树的关键字参数 如：position=99;

            for (HeadMenuItemContainer1 container : containers) {
                menuItemTextViewBean = container.getCheckedMenuItemBean();
                if (null != menuItemTextViewBean) {
                    String value = menuItemTextViewBean.getValue();
                    params.put(menuItemTextViewBean.getChildParam(), value);
                }
            }
            // Token and user name come first; the remaining pairs follow in HashMap iteration
            // order, which is unspecified, and only values are URI-encoded.
            String getPaperTreeUrl = prefs.getServerUrl() + RequestUrl.GET_PAPER_TREE;
            getPaperTreeUrl += "?access_token=" + prefs.getAccessToken() + "&token=" + prefs.getAppToken() + "&userName=" + Uri.encode(prefs.getUserName());
            for (Map.Entry<String, String> entry : params.entrySet()) {
                getPaperTreeUrl += ("&" + entry.getKey() + "=" + Uri.encode(entry.getValue()));
            }

            // Volley delivers both listeners on the main thread, so they may touch views and
            // dialogs directly.
            queue.add(new GsonRequest<>(
                    Request.Method.GET,
                    getPaperTreeUrl,
                    StringResultResp.class,
                    new Response.Listener<StringResultResp>() {

                        @Override
                        public void onResponse(StringResultResp resp) {
                            DialogUtils.dismissProgressDialog();
                            // The progress dialog is already dismissed, so a null body simply
                            // leaves the current tree in place.
                            if (resp == null) {
                                return;
                            }
                            // Code 0 means success and -118811 an expired course; any other code
                            // only shows its message when one is present.
                            if (resp.getCode() == 0) {
                                refreshPaperTree(resp, params);
                            } else if (-118811 == resp.getCode()) {
                                //-118811 支付课程已过期
                                if (payDialog == null) {
                                    payDialog = new AlertDialog.Builder(getContext()).create();
                                    payDialog.setTitle("提示");
                                    payDialog.setMessage("同学你好！你的学科包已到期，为了不影响你的正常学习，请去电脑端购买学科包，购买完成后您可继续享受服务，谢谢支持");
                                    payDialog.setCancelable(false);
                                    payDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    payDialog.show();
                                } else if (!payDialog.isShowing()) {
                                    payDialog.show();
                                }
                            } else if (!StringUtils.isNullOrEmpty(resp.getMessage())) {
                                toast(resp.getMessage());
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On network failure only the progress dialog closes; the previous tree stays
                    // and needReLoad remains false, so no automatic retry follows.
                    DialogUtils.dismissProgressDialog();
                }
            }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshPaperTree(StringResultResp resp, Map<String, String> params) {
        List<TreeNode> nodes = new ArrayList<TreeNode>();
        final List<PaperTreeBean> list = new ArrayList<PaperTreeBean>();
        try {
            String resultStr = resp.getResult();
            // A null result leaves the list empty, so an adapter with no nodes is installed and
            // the view is cleared.
            if (resultStr != null) {
                JSONArray jsonArr = new JSONArray(resultStr);
                for (int i = 0; i < jsonArr.length(); i++) {
                    list.add(createdPaperTree(jsonArr.optJSONObject(i).toString()));
                }
            }
            for (PaperTreeBean ptb : list) {
                // type decides the node class for the entire tree, which selects
                // PaperTreeTeacherBinder or PaperTreeNodeBinder for display.
                if (1 == type) {
                    PaperTreeTeacherNode teacherNode = new PaperTreeTeacherNode(ptb);
                    TreeNode nodeRoot = new TreeNode<>(teacherNode);
                    // Only root beans keep a reference to their TreeNode; child beans built below
                    // never receive one.
                    ptb.setTreeNode(nodeRoot);
                    createdPaperTreeTeacherChild(nodeRoot, ptb);
                    nodes.add(nodeRoot);
                } else {
                    PaperTreeNode paperNode = new PaperTreeNode(ptb);
                    TreeNode nodeRoot = new TreeNode<>(paperNode);
                    ptb.setTreeNode(nodeRoot);
                    createdPaperTreeNodeChild(nodeRoot, ptb);
                    nodes.add(nodeRoot);
                }
            }
            // Any exception before this line skips the adapter swap, leaving the earlier tree on
            // screen.
            refreshRecycleView(nodes, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Depth-first recursion mirroring the JSON nesting; an exception stops the remaining siblings
     * at that level, while nodes already added stay and the caller continues with its own
     * siblings.
     */
    private void createdPaperTreeNodeChild(TreeNode parentNode, PaperTreeBean ptbRoot) {
        try {
            if (null != ptbRoot.getChildren()) {
                for (PaperTreeBean ptb : ptbRoot.getChildren()) {
                    PaperTreeNode node = new PaperTreeNode(ptb);
                    TreeNode child = new TreeNode<>(node);
                    parentNode.addChild(child);
                    // Recurses on the bean held by the new node, so the children of ptb become
                    // children of this TreeNode.
                    createdPaperTreeNodeChild(child, node.getPaperTreeBean());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same recursion as createdPaperTreeNodeChild, building PaperTreeTeacherNode items for trees
     * shown when type is 1.
     */
    private void createdPaperTreeTeacherChild(TreeNode parentNode, PaperTreeBean ptbRoot) {
        try {
            if (null != ptbRoot.getChildren()) {
                for (PaperTreeBean ptb : ptbRoot.getChildren()) {
                    PaperTreeTeacherNode node = new PaperTreeTeacherNode(ptb);
                    TreeNode child = new TreeNode<>(node);
                    parentNode.addChild(child);
                    createdPaperTreeTeacherChild(child, node.getPaperTreeBean());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
