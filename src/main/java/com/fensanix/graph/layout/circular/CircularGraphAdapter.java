/*
 * Turns a directed graph of CircularVertex records, which may be disconnected or not biconnected,
 * into a new vertex array for circular layout in which biconnected components become member lists
 * held by cut vertices. convertGraph runs four steps in fixed order: connectComponents may append
 * one artificial root that joins all components, copyVertices builds output copies with no edges,
 * findCutVertices runs a low-point depth first search over the input edges in both directions and
 * fills in output edges and members, and orientFromRoot reverses edges met a second time. The
 * input is read through vertices while outVertices is rebuilt and grows as virtual vertices are
 * added. visitOrder and the deep field are scratch state reused by several passes.
 */
package com.fensanix.graph.layout.circular;

/**
 * This class converts non connected and non biconnected graphs so they can be layouted under
 * circular layout algorithm. This is done by decomposing original graph into biconnected components
 * connected by cut vertices. Non connected components are joined under one artificial cut vertex.
 */
class CircularGraphAdapter {

  /**
   * When false, a cut vertex that already holds members puts each further component under a new
   * virtual vertex instead of adding it to its own member list.
   */
  boolean groupBiconnectedGraphs = true;

  /**
   * Shared scratch buffer: connectComponents stores one representative per component in it, and
   * splitComponent stores the vertices of the component being split. Its size is the input length
   * plus one, which covers the appended root.
   */
  private int[] visitOrder = null;
  private int dfsCounter = 0;
  private int visitCount;
  /**
   * Pre-decremented, so virtual vertices get ids -2, -3 and so on, never the -1 given to the
   * artificial root.
   */
  private int virtualIdCounter = -1;
  private int rootIndex;

  private CircularVertex[] vertices;
  private CircularVertex[] outVertices;

  /**
   * The order is required: copyVertices needs the final vertices array and rootIndex from
   * connectComponents, and the search writes into outVertices, so the copy must exist before it
   * runs.
   */
  CircularVertex[] convertGraph(CircularVertex[] _vertices, int _rootIndex) {
    vertices = _vertices;
    connectComponents(_rootIndex);
    copyVertices();
    findCutVertices();
    orientFromRoot();
    return outVertices;
  }

  private void orientFromRoot() {
    for (int i = 0; i < outVertices.length; i++) {
      outVertices[i].deep = 0;
    }
    orientSubtree(getRootIndex());
  }


  /**
   * Depth first walk that uses deep as a visited flag. An edge whose target was already reached is
   * removed and added back reversed, and i is decremented because removeEdge shifts the remaining
   * children left by one.
   */
  private void orientSubtree(int index) {
    outVertices[index].deep = 1;
    for (int i = 0; i < outVertices[index].children.length; i++) {
      int child = outVertices[index].children[i];
      if (outVertices[child].deep != 0) {
        removeEdge(index, child);
        addEdge(child, index);
        i--;
        continue;
      }
      orientSubtree(child);
    }
  }

  int getRootIndex() {
    return rootIndex;
  }

  private void connectComponents(int targetIndex) {
    int visitedCount = 0;
    visitOrder = new int[vertices.length + 1];
    for (int i = 0; i < vertices.length; i++) {
      vertices[i].deep = 0;
    }

    // An out-of-range root falls back to vertex 0, e.g. a root of 7 with 5 vertices starts the
    // walk at 0.
    if (targetIndex >= vertices.length) {
      targetIndex = 0;
    }
    visitOrder[0] = targetIndex;
    // The first component fills slot 0. collectSources overwrites it with each parentless vertex
    // it finishes, so it ends as targetIndex when that has no parents (it finishes last),
    // otherwise as the last parentless vertex finished, and stays targetIndex if no vertex in the
    // component lacks parents.
    collectSources(targetIndex, visitOrder, visitedCount++);
    for (int i = 0; i < vertices.length; i++) {
      if (vertices[i].deep == 0) {
        collectSources(i, visitOrder, visitedCount);
        // For each further component the stored representative is its lowest-indexed vertex i,
        // overwriting whatever collectSources wrote there.
        visitOrder[visitedCount++] = i;
      }
    }

    // With two or more components, a new vertex at index vertices.length becomes parent of every
    // representative; e.g. three components over 5 vertices give a root at index 5 with three
    // children.
    if (visitedCount > 1) {
      CircularVertex rootComp = new CircularVertex();
      rootComp.node = null;
      rootComp.id = -1;
      rootComp.parents = new int[0];
      rootComp.members = new int[0];
      rootComp.cutVertex = true;
      rootComp.dx = 1;
      rootComp.dy = 1;
      rootComp.children = new int[visitedCount];
      int ll = 0;
      for (int i = 0; i < visitedCount; i++) {
        CircularVertex v = vertices[visitOrder[i]];

        int[] temp = new int[v.parents.length + 1];
        System.arraycopy(v.parents, 0, temp, 0, v.parents.length);
        temp[v.parents.length] = vertices.length;
        v.parents = temp;

        rootComp.children[ll++] = visitOrder[i];
      }
      CircularVertex[] temp = new CircularVertex[vertices.length + 1];
      System.arraycopy(vertices, 0, temp, 0, vertices.length);

      temp[vertices.length] = rootComp;
      vertices = temp;
      rootIndex = vertices.length - 1;
    } else {
      rootIndex = visitOrder[0];
    }
  }

  /**
   * Marks each vertex reachable from index, following children and parents alike, so a whole
   * weakly connected component is marked once; parentless vertices are written to the same slot in
   * post order.
   */
  private void collectSources(int index, int[] visitOrder, int visitedCount) {
    if (vertices[index].deep == 0) {
      vertices[index].deep++;
      for (int i = 0; i < vertices[index].children.length; i++) {
        collectSources(vertices[index].children[i], visitOrder, visitedCount);
      }
      for (int i = 0; i < vertices[index].parents.length; i++) {
        collectSources(vertices[index].parents[i], visitOrder, visitedCount);
      }
      if (vertices[index].parents.length == 0) {
        visitOrder[visitedCount] = index;
      }
    }
  }

  /**
   * Output copies start with no edges or members, which the search fills in; only the root is
   * flagged as a cut vertex here.
   */
  private void copyVertices() {
    outVertices = new CircularVertex[vertices.length];
    for (int i = 0; i < vertices.length; i++) {
      outVertices[i] = new CircularVertex();
      outVertices[i].node = vertices[i].node;
      outVertices[i].id = vertices[i].id;
      outVertices[i].dx = vertices[i].dx;
      outVertices[i].dy = vertices[i].dy;
      outVertices[i].children = new int[0];
      outVertices[i].parents = new int[0];
      outVertices[i].members = new int[0];
      outVertices[i].parentMember = -1;
    }
    outVertices[rootIndex].cutVertex = true;
  }

  private void findCutVertices() {
    for (int i = 0; i < vertices.length; i++) {
      // deep is reset to 0 because it now holds discovery numbers, with 0 meaning not yet reached.
      vertices[i].deep = 0;
    }
    lowLink(rootIndex);
  }

  // depth first search computing the low point of each vertex to detect cut vertices
  private int lowLink(int rootIndex) {
    // The parameter shadows the field and names the current vertex. dfsCounter is not reset
    // between calls, so only the relative order of deep values matters.
    vertices[rootIndex].deep = ++dfsCounter;
    int low = vertices[rootIndex].deep;
    for (int i = 0; i < vertices[rootIndex].children.length; i++) {
      if (vertices[vertices[rootIndex].children[i]].deep == 0) {
        int lq = lowLink(vertices[rootIndex].children[i]);
        low = Math.min(low, lq);
        // Nothing in that subtree reaches above this vertex, so the vertex separates it. The split
        // happens as soon as the subtree finishes, so deeper components are always taken first.
        if (lq >= vertices[rootIndex].deep) {
          markCutVertex(rootIndex);
          splitComponent(rootIndex, vertices[rootIndex].children[i]);
        }
      } else {
        // An already reached neighbour, including the one this vertex was entered from, lowers the
        // low point to its discovery number.
        low = Math.min(low, vertices[vertices[rootIndex].children[i]].deep);
      }
    }
    // Parents are handled exactly like children, so the search runs over the graph as if
    // undirected.
    for (int i = 0; i < vertices[rootIndex].parents.length; i++) {
      if (vertices[vertices[rootIndex].parents[i]].deep == 0) {
        int lq = lowLink(vertices[rootIndex].parents[i]);
        low = Math.min(low, lq);
        if (lq >= vertices[rootIndex].deep) {
          markCutVertex(rootIndex);
          splitComponent(rootIndex, vertices[rootIndex].parents[i]);
        }
      } else {
        low = Math.min(low, vertices[vertices[rootIndex].parents[i]].deep);
      }
    }
    return low;
  }

  private void markCutVertex(int index) {
    vertices[index].cutVertex = true;
    outVertices[index].cutVertex = true;
  }

  /**
   * m is the cut vertex and the second parameter is the depth first child where collection starts.
   */
  private void splitComponent(int m, int rootIndex) {
    int biCount = -1;
    visitCount = 0;

    // Vertices split off earlier by deeper cut vertices still have visit set and are skipped.
    // Those cut vertices were never flagged themselves, so they are included here as members.
    collectComponent(m, rootIndex, false);

    if (visitCount > 0) {
      markCutVertex(visitOrder[0]);

      // A single collected vertex means the component is one edge, so it becomes a plain edge from
      // m with no member list.
      if (visitCount == 1) {
        addEdge(m, visitOrder[0]);
        return;
      }

      if (!groupBiconnectedGraphs && outVertices[m].members.length > 0) {
        int v = addVirtualVertex();
        addEdge(m, v);
        outVertices[v].cutVertex = true;
        outVertices[v].parentMember = m;
        m = v;
      }

      for (int i = 0; i < visitCount; i++) {
        // member stays usable after addVirtualVertex grows the array, because the larger array
        // receives the same element references.
        CircularVertex member = outVertices[visitOrder[i]];
        addMember(m, visitOrder[i]);
        // A member that already holds members is a deeper cut vertex with its own component. That
        // list moves to a new virtual vertex under m, so the member keeps no members of its own.
        if (member.members.length > 0) {

          int mm = addVirtualVertex();
          addEdge(m, mm);
          outVertices[mm].cutVertex = true;
          outVertices[mm].parentMember = visitOrder[i];

          setMembers(mm, member.members, member.members.length);
          member.members = new int[0];
          if (mm == -1) {
            reparentChildren(m, visitOrder[i]);
          } else {

            for (int j = 0; j < member.children.length; j++) {

              // Children already assigned to a member move under mm. The j-- inside the argument
              // makes the next pass re-read the same slot after removeEdge shifts the array; if
              // addEdge reports an existing link, the old edge stays and the loop moves on.
              if (outVertices[member.children[j]].parentMember != -1) {
                if (addEdge(mm, member.children[j])) {
                  removeEdge(visitOrder[i], member.children[j--]);
                }
              } else {
                // Children not yet assigned go directly under m and record this member as their
                // parent member.
                addEdge(m, member.children[j]);
                outVertices[member.children[j]].parentMember = visitOrder[i];
                removeEdge(visitOrder[i], member.children[j--]);
              }
            }
          }
        } else {
          if (member.children.length > 0) {
            // preprocess a member with outer children
            for (int j = 0; j < member.children.length; j++) {
              // Each outer child records this member before it is moved under m.
              outVertices[member.children[j]].parentMember = visitOrder[i];
            }
            reparentChildren(m, visitOrder[i]);
          }
        }

      }
    }
  }

  /**
   * Walks from root but never enters m; with entry false it follows parents as well as children.
   * Each newly reached vertex is flagged visit and appended to visitOrder.
   */
  private void collectComponent(int m, int root, boolean entry) {
    if (m != root && vertices[root].visit == false) {
      vertices[root].visit = true;
      visitOrder[visitCount++] = root;
      for (int i = 0; i < vertices[root].children.length; i++) {
        collectComponent(m, vertices[root].children[i], entry);
      }
      if (!entry) {
        for (int i = 0; i < vertices[root].parents.length; i++) {
          collectComponent(m, vertices[root].parents[i], entry);
        }
      }
    }
  }

  /**
   * Appends a fresh unit-size vertex with no edges and returns its index, which is always the last
   * one.
   */
  private int addVirtualVertex() {
    CircularVertex[] temp = new CircularVertex[outVertices.length + 1];
    System.arraycopy(outVertices, 0, temp, 0, outVertices.length);
    outVertices = temp;
    CircularVertex r = new CircularVertex();
    r.node = null;
    r.id = --virtualIdCounter;
    r.children = new int[0];
    r.parents = new int[0];
    r.members = new int[0];
    r.dx = 1;
    r.dy = 1;
    r.parentMember = -1;
    outVertices[outVertices.length - 1] = r;
    return outVertices.length - 1;
  }

  private void setMembers(int m, int idx[], int length) {
    outVertices[m].members = new int[length];
    System.arraycopy(idx, 0, outVertices[m].members, 0, length);
  }

  private void addMember(int m, int memberIndex) {
    int[] temp = new int[outVertices[m].members.length + 1];
    System.arraycopy(outVertices[m].members, 0, temp, 0, outVertices[m].members.length);
    temp[outVertices[m].members.length] = memberIndex;
    outVertices[m].members = temp;
  }

  /**
   * Appends newParentIndex to index's children and index to newParentIndex's parents. A self edge
   * returns true with no change; an existing link in either direction returns false with no
   * change, which callers use to decide whether to drop the old edge.
   */
  private boolean addEdge(int index, int newParentIndex) {
    if (index == newParentIndex) {
      return true;
    }
    for (int i = 0; i < outVertices[index].children.length; i++) {
      if (outVertices[index].children[i] == newParentIndex) {
        return false;
      }
    }
    for (int i = 0; i < outVertices[index].parents.length; i++) {
      if (outVertices[index].parents[i] == newParentIndex) {
        return false;
      }
    }

    int[] temp = new int[outVertices[index].children.length + 1];
    System.arraycopy(
      outVertices[index].children, 0, temp, 0, outVertices[index].children.length);
    temp[outVertices[index].children.length] = newParentIndex;
    outVertices[index].children = temp;

    temp = new int[outVertices[newParentIndex].parents.length + 1];
    System.arraycopy(
      outVertices[newParentIndex].parents, 0, temp, 0, outVertices[newParentIndex].parents.length);
    temp[outVertices[newParentIndex].parents.length] = index;
    outVertices[newParentIndex].parents = temp;

    return true;
  }

  /**
   * Adds an edge from parent to every child of child and clears child's children; child's parents
   * are reset to parent alone, but only when it has at least one child.
   */
  private void reparentChildren(int parent, int child) {
    for (int i = 0; i < outVertices[child].children.length; i++) {
      addEdge(parent, outVertices[child].children[i]);
      outVertices[child].parents = new int[1];
      outVertices[child].parents[0] = parent;
    }
    outVertices[child].children = new int[0];
  }

  /**
   * Removes only the first matching entry on each side; a missing entry leaves that side
   * unchanged.
   */
  private void removeEdge(int index, int parentIndex) {

    for (int i = 0; i < outVertices[index].children.length; i++) {
      if (outVertices[index].children[i] == parentIndex) {
        int[] temp = new int[outVertices[index].children.length - 1];
        System.arraycopy(outVertices[index].children, 0, temp, 0, i);
        System.arraycopy(outVertices[index].children, i + 1, temp, i,
          outVertices[index].children.length - i - 1);
        outVertices[index].children = temp;
        break;
      }
    }

    for (int i = 0; i < outVertices[parentIndex].parents.length; i++) {
      if (outVertices[parentIndex].parents[i] == index) {
        int[] temp = new int[outVertices[parentIndex].parents.length - 1];
        System.arraycopy(outVertices[parentIndex].parents, 0, temp, 0, i);
        System.arraycopy(outVertices[parentIndex].parents, i + 1, temp, i,
          outVertices[parentIndex].parents.length - i - 1);
        outVertices[parentIndex].parents = temp;
        break;
      }
    }
  }
  
}
