// Stand-in for RecyclerTreeView (tellh.com.recyclertreeview_lib): one node of the tree, holding a
// content item whose layout id picks the row binder.
package tellh.com.recyclertreeview_lib;

import java.util.ArrayList;
import java.util.List;

public class TreeNode<T extends LayoutItemType> {
    private final T content;
    private TreeNode parent;
    final List<TreeNode> childList = new ArrayList<>();
    boolean isExpand;

    public TreeNode(T content) {
        this.content = content;
    }

    public TreeNode<T> addChild(TreeNode node) {
        childList.add(node);
        node.parent = this;
        return this;
    }

    public T getContent() {
        return content;
    }

    public TreeNode getParent() {
        return parent;
    }

    public boolean isLeaf() {
        return childList.isEmpty();
    }

    public boolean isExpand() {
        return isExpand;
    }

    public int getHeight() {
        return parent == null ? 0 : parent.getHeight() + 1;
    }
}
