/* Stand-in for the absent com.fensanix.generic library: disjoint sets over 0..n-1 (union by rank, path compression). */
package com.fensanix.generic.util;

public class UnionFind {

	private final int[] parent;
	private final int[] rank;

	public UnionFind(int n) {
		parent = new int[n];
		rank = new int[n];
		for (int i = 0; i < n; i++) {
			parent[i] = i;
		}
	}

	/** The representative of the set holding i. */
	public int find(int i) {
		int root = i;
		while (parent[root] != root) {
			root = parent[root];
		}
		while (parent[i] != root) {
			int next = parent[i];
			parent[i] = root;
			i = next;
		}
		return root;
	}

	/** Joins the sets holding a and b. */
	public void union(int a, int b) {
		int ra = find(a), rb = find(b);
		if (ra == rb) {
			return;
		}
		if (rank[ra] < rank[rb]) {
			parent[ra] = rb;
		} else {
			parent[rb] = ra;
			if (rank[ra] == rank[rb]) {
				rank[ra]++;
			}
		}
	}
}
