/*
 * Builds and queries an id-keyed tree of Node objects whose root is the Tree itself. A tree is
 * built either by asking a Container for the children of each value, recursively, or from flat
 * TreeNode records linked by parent id. Ids come from one static counter shared by all trees
 * unless a root id is given. Lookup, sorting and filtered listing all walk the children
 * depth-first.
 */
package jcc.loglib.utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class Tree extends Node{
    /**
     * Next id to hand out; Tree(int) moves it to one past the given root id.
     */
    private static int maxId = 0;
    private Tree(){
        super(getMaxId(), (Node)null);
    }
    
    private static int getMaxId(){
        return maxId ++;
    }
    
    private Tree(int rootId){
        super(rootId, null);
        maxId = rootId + 1;
    }
    
    public static Tree getTree(){
        return new Tree();
    }
    
    public Node addNode(Node parent, Object obj){
        Node child = new Node(getMaxId(), parent);
        child.setValue(obj);        
        
        return child;
    }

    public static Tree getTree(Object rootValue, Container container){
        Tree rtn = new Tree();
        
        rtn.setValue(rootValue);
        
        Object[] childs = null;
        
        // A failing getChilds makes this value a leaf instead of aborting the whole build.
        try{
            childs = container.getChilds(rootValue);
        }catch(Exception ex){
            childs = null;
        }
        
        for(int i = 0; childs != null && i < childs.length; i ++){
            addNode(rtn, childs[i], container);
        }
        
        return rtn;
    }
    
    private static void addNode(Node parent, Object value, Container container){
        Node child = new Node(getMaxId(), parent);
        child.setValue(value);
        
        Object[] childs = null;
        
        try{
            childs = container.getChilds(value);
        }catch(Exception ex){
            childs = null;
        }
        
        for(int i = 0; childs != null && i < childs.length; i ++){
            addNode(child, childs[i], container);
        }
    }

    /**
     * The root keeps a null value; each given value becomes a top-level child with its own
     * subtree.
     */
    public static Tree getTree(Object[] values, Container container){
        Tree rlt = new Tree();
        
        for(int i = 0; i < values.length; i ++){
            addNode(rlt, values[i], container);
        }
        
        return rlt;
    }
    
    public static Tree getTree(TreeNode[] nodes, int root_id){
        // 根据子节点的先后顺序建立树
        Tree t = new Tree(root_id);
        ArrayList list = new ArrayList();
        int i;
        Node parent = t;
        
        for(i = 0; i < nodes.length; i ++){
            list.add(nodes[i]);
        }
        
        // Compare decides the order; a parent must come before its children, since each record is
        // attached to a node already built.
        Collections.sort(list, new Compare());
        
        for(i = 0; i < nodes.length; i ++){
            TreeNode node = (TreeNode)list.get(i);
            
            // The root record is used only if it sorts first; its id was already given to the Tree
            // constructor.
            if(i == 0 && node.getId() == root_id){
                t.setValue(node);
            }else{
                Node n = null;
                
                // Consecutive siblings reuse the last parent without a search; e.g. records 5 and
                // 6, both with parent 3, search for 3 once, then 6 matches parent directly.
                if(parent.getId() == node.getParentId()){
                    n = parent;
                }else{
                    n = t.getNode(node.getParentId());
                }
                // A parent id not yet in the tree fails here.
                if(n == null){
                    throw new NullPointerException("Node   " + node.getParentId() + "   not   found.");
                }
                new Node(node.getId(), n).setValue(node);
                parent = n;
            }
        }
                   
        return t;
    }
    
    public Node getNode(int id){
        if(id == this.getId()){
            return this;
        }else{
            return getNode(getChilds(), id);
        }
    }        
    
    /**
     * Preorder search returning the first node with the id, or null.
     */
    private static Node getNode(Iterator nodes, int id){
        while(nodes.hasNext()){
            Node node = (Node)nodes.next();
            
            if(node.getId() == id){
                return node;
            }else if(node.getChildsNumber() > 0){
                Node child = getNode(node.getChilds(), id);
                
                if(child != null){
                    return child;
                }
            }
        }
        
        return null;
    }

    public void sort(Comparator comparator){
        sort(childs, comparator);
    }    
    
    private void sort(ArrayList nodeList, Comparator comparator){
        Collections.sort(nodeList, comparator);
        
        for(int i = 0; i < nodeList.size(); i ++){
            Node n = ((Node)nodeList.get(i));
            
            // Nodes with fewer than two children are not descended into, so a single child's own
            // subtree keeps its order.
            if(n.getChildsNumber() > 1){
                sort(n.childs, comparator);
            }            
        }
    }
    
    /**
     * Only descendants are tested, not the root, and results come in preorder.
     */
    public Iterator getNodeList(NodeFilter filter){
        ArrayList nodeList = new ArrayList();
        
        getNodeList(childs, filter, nodeList);
        
        return nodeList.iterator();
    }

    private void getNodeList(ArrayList nodes, NodeFilter filter, ArrayList rlt){
        for(int i = 0; i < nodes.size(); i ++){
            Node node = (Node)nodes.get(i);
            if(filter.accept(node)){
                rlt.add(node);
            }
            
            // Recursion does not depend on acceptance, so matches below a rejected node are still
            // collected.
            if(node.hasChilds()){
                getNodeList(node.childs, filter, rlt);
            }
        }
    }
}
