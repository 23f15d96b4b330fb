package com.ralnoro.storage.olap;

/**
 * Selects members for DatabaseMetadataInterface.getMembers: a member of a cube and, by the tree
 * operator (flags that combine with |), the member itself and its ancestors.
 */
public class Filter {

	public static final int SELF_TREE_OPERATOR = 1;

	public static final int ANCESTORS_TREE_OPERATOR = 2;

	private String cubeName;
	private String uniqueMemberName;
	private int treeOperator;

	public String getCubeName() {
		return cubeName;
	}

	public void setCubeName(String cubeName) {
		this.cubeName = cubeName;
	}

	public String getUniqueMemberName() {
		return uniqueMemberName;
	}

	public void setUniqueMemberName(String uniqueMemberName) {
		this.uniqueMemberName = uniqueMemberName;
	}

	public int getTreeOperator() {
		return treeOperator;
	}

	public void setTreeOperator(int treeOperator) {
		this.treeOperator = treeOperator;
	}
}
