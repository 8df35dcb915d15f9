/*
 * Base for tree index nodes: each node keeps a canonical label and a map from canonical child
 * labels to children. Lookups and inserts both pass labels through TreeIndex.getCanonicalLabel, so
 * labels that canonicalise alike reach the same child. Subclasses supply the rule stored at a
 * node, and convertDomain turns a domain into a queue of labels for walking the tree.
 */
package com.me.bmp.domain.engine.index.tree;

import com.me.bmp.domain.engine.rule.Rule;
import com.me.bmp.domain.engine.util.DomainUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

abstract
class Node<T extends Node<T>> {

    private final Map<String, T> children;
    private final String label;

    Node(final String label) {
        this(label, new HashMap<>());
    }

    /**
     * The map is stored as given, not copied, so a caller that passes a shared map shares its
     * children with this node.
     */
    Node(final String label, final Map<String, T> children) {
        this.label = TreeIndex.getCanonicalLabel(label);
        this.children = children;
    }

    T getChild(final String label) {
        return children.get(TreeIndex.getCanonicalLabel(label));
    }

    Collection<T> getChildren() {
        return this.children.values();
    }

    String getLabel() {
        return label;
    }

    void addChild(final T node) {
        addChild(node, this.children);
    }

    /**
     * Keys by the child's label, already canonical from its constructor; adding a second child
     * with the same label replaces the first.
     */
    static
    <T extends Node<T>> void addChild(final T child, final Map<String, T> children) {
        children.put(child.getLabel(), child);
    }

    abstract Rule getRule();

    /**
     * The labels are copied into a LinkedList because the Arrays.asList view has a fixed size, and
     * callers need a Deque they can remove labels from.
     */
    Deque<String> convertDomain(final String domain) {
        final String[] labels = DomainUtil.splitLabels(domain);
        return new LinkedList<>(Arrays.asList(labels));
    }

    @Override
    public String toString() {
        return label;
    }
}
