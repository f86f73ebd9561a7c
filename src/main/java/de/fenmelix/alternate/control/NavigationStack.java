package de.fenmelix.alternate.control;

import de.fenmelix.alternate.bean.TreeElement;
import de.fenmelix.alternate.control.cache.Cache;

import java.util.Iterator;
import java.util.Stack;

/**
 * Diese Klasse implementiert den Navigationsstack für die Hierarchie-Baum Navigation.
 * 
 */
public class NavigationStack {
	
	/**
	 * Copied once when this class is initialised; a later assignment to Cache.TREE_ROOT does not
	 * change it, while getCurrent and create read Cache.TREE_ROOT directly.
	 */
	public static TreeElement TREE_ROOT = Cache.TREE_ROOT;
	
	/** Stack der Elemente */
	private Stack<TreeElement> stack;

	/**
	 * Creates a NavigationStack containing TREE_ROOT as current element.
	 */
	public NavigationStack() {
		stack = new Stack<TreeElement>();
		stack.push(TREE_ROOT);
	}
	
	/**
	 * Creates a NavigationStack containing root as current element.
	 */
	public NavigationStack(final TreeElement root) {
		stack = new Stack<TreeElement>();
		stack.push(root);
	}
	
	/**
	 * Vorwärts-Navigation auf der Hierarchie. Setzt den übergebenen Knoten auf den Stack.
	 * 
	 * @param treeElement Aktuell gewählter Knoten
	 */
	public void forwardTo(final TreeElement treeElement) {
		stack.push(treeElement);
	}
	
	/**
	 * Gibt das oberste Element des Stacks zurück.
	 * 
	 * @return TreeElement oder null
	 */
	public TreeElement getCurrent() {
		// Never returns from an empty stack: it is re-seeded with Cache.TREE_ROOT first.
		if (stack == null) {
			stack = new Stack<TreeElement>();
		}
		if (stack.isEmpty()) {
			stack.push(Cache.TREE_ROOT);
		}
		return stack.peek();
	}
	
	public TreeElement getPrevious() {
		// indexOf finds the first occurrence, so an element pushed twice yields the neighbour of
		// its lowest copy. [root, a] gives root; [root] gives null.
		final int idx = stack.indexOf(getCurrent()) - 1;
		return idx >= 0 ? stack.get(idx) : null;
	}
	
	/**
	 * Rück-Navigation auf der Hierarchie. Nimmt ein Element vom Stack und gibt es zurück.
	 * 
	 * @return Vom Stack genommenes TreeElement
	 */
	public TreeElement back() {
		final TreeElement elm;
		if (stack.empty()) {
			stack.push(TREE_ROOT);
			elm = TREE_ROOT;
		} else {
			elm = stack.pop();
			// Popping a null or id 0 element resets the stack to the root alone.
			if (elm == null || elm.getId() == 0) {
				stack.clear();
				stack.push(TREE_ROOT);
			}
		}
		
		return elm;
	}
	
	public void clear() {
		stack.clear();
		stack.push(TREE_ROOT);
	}
	
	@Override
	public NavigationStack clone() {
		// The copy starts with its own TREE_ROOT, then gets every element of this stack pushed on
		// top.
		final NavigationStack copy = new NavigationStack();
		for (TreeElement t : this.stack) {
			copy.stack.push(t);
		}
		
		return copy;
	}
	
	/**
	 * The stack holds the path from Cache.TREE_ROOT down to, but excluding, the element with
	 * treeId: for root → a → b, create(b's id) gives [root, a]. If the id is the root's or is not
	 * found, the stack is empty.
	 */
	public static NavigationStack create(int treeId) {
		final NavigationStack instance = new NavigationStack();
		
		final Stack<TreeElement> tempStack = new Stack<TreeElement>();
		searchTree(tempStack, Cache.TREE_ROOT, treeId);
		
		instance.stack = tempStack;
		
		return instance;
	}
	
	private static TreeElement searchTree(Stack<TreeElement> tempStack, TreeElement parent, int treeId) {
		// Depth-first: each node is pushed before its children are searched and popped again if
		// none matches.
		if (parent.getId() == treeId) {
			return parent;
		} else {
			tempStack.push(parent);
			Iterator<TreeElement> iterator = parent.getChildren().iterator();
			while (iterator.hasNext()) {
				TreeElement f = searchTree(tempStack, iterator.next(), treeId);
				if (f != null) {
					return f;
				}
			}
			tempStack.pop();
			return null;
		}
	}
	
	public String dump() {
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (TreeElement el : stack) {
			if (!first) {
				sb.append(" - ");
			} else {
				first = false;
			}
			// Names are joined bottom first, separated by " - ".
			sb.append(el.getName());
		}
		
		return sb.toString();
	}
}
