package com.fensanix.graph.layout.edge;

/**
 * Implementation of an unbalanced binary tree, tailored for the needs of the
 * edge layout. Those are:<br> -
 * insert/delete segments one at a time<br> - search after all intersections of each
 * segment with segments currently in the tree<br>
 */
class BTree {

    /**
     * Keys are startY and there is no rebalancing, so segments inserted in sorted startY order
     * make the tree degrade into a list.
     */
    private BTreeNode root;
    /**
     * Number of entries in foundNodes filled by the current search; findIntersections resets it to
     * 0 after copying them out.
     */
    private int foundCount;
    /**
     * Collects crossings across findIntersections calls until getIntersectionPoints. Only the
     * first currentCrossingCount entries are valid.
     */
    private IntersectionInfo[] crossings = new IntersectionInfo[0];
    int currentCrossingCount;
    private BTreeNode[] foundNodes = new BTreeNode[0];

    /**
     * Inserts the specified segment info into the tree (ordered after startY)
     */
    void insert(SegmentInfo segInfo) {
        this.root = insertNode(root, segInfo);
    }


    private BTreeNode insertNode(BTreeNode node, SegmentInfo segInfo) {
        if (node == null) {
            BTreeNode n = new BTreeNode();
            n.info = segInfo;
            return n;

        } else if (segInfo.startY < node.info.startY) {
            node.leftChild = insertNode(node.leftChild, segInfo);
            return node;

        } else {
            // Equal startY goes right. deleteNode relies on this: on a key match with a different
            // segment it keeps searching to the right.
            node.rightChild = insertNode(node.rightChild, segInfo);
            return node;
        }
    }


    /**
     * Deletes the segment info from the tree. Such segment info must exist!
     */
    void delete(SegmentInfo segInfo) {
        root = deleteNode(root, segInfo);
    }


    /**
     * A segment is identified by lineIndex plus segmentIndex; startY only locates it. A segment
     * that is not in the tree makes the recursion reach a null node and dereference it.
     */
    private BTreeNode deleteNode(BTreeNode node, SegmentInfo segInfo) {

        if (segInfo.startY < node.info.startY) {
            node.leftChild = deleteNode(node.leftChild, segInfo);

        } else if (segInfo.startY > node.info.startY) {
            node.rightChild = deleteNode(node.rightChild, segInfo);

        } else {
            // we have a match - but is it identical ?
            if (segInfo.lineIndex == node.info.lineIndex && segInfo.segmentIndex == node.info.segmentIndex) {

                if (node.leftChild == null && node.rightChild == null) {
                    // has no child
                    node = null;

                } else if (node.leftChild == null && node.rightChild != null) {
                    // has one child - right
                    node = node.rightChild;

                } else if (node.leftChild != null && node.rightChild == null) {
                    // has one child - left
                    node = node.leftChild;

                } else {
                    // has two children
                    BTreeNode minNode = node.rightChild;
                    while (minNode.leftChild != null) {
                        minNode = minNode.leftChild;
                    }

                    // Swaps infos with the in-order successor. node keeps its place but takes the
                    // successor's key, and the target moves to minNode. minNode has no left child,
                    // so it is removed through the leaf or right-child case.
                    BTreeNode swapNode = new BTreeNode();
                    swapNode.info = minNode.info;
                    minNode.info = node.info;
                    node.info = swapNode.info;

                    node.rightChild = deleteNode(node.rightChild, minNode.info);
                }

            } else
                node.rightChild = deleteNode(node.rightChild, segInfo);
        }
        return node;
    }


    boolean findIntersections(SegmentInfo segInfo) {
        internalFindIntersection(root, segInfo, segInfo);

        if (foundCount > 0) {
            // create/expand array if necessary
            if (currentCrossingCount + foundCount >= crossings.length) {
                IntersectionInfo[] old = crossings;
                // Grows by half plus foundCount. For example, length 6, count 5 and 2 found gives
                // 6 + 3 + 2 = 11. The >= test also grows when the new entries would exactly fill
                // the array.
                crossings = new IntersectionInfo[old.length + old.length / 2 + foundCount];
                System.arraycopy(old, 0, crossings, 0, currentCrossingCount);
            }

            for (int i = 0; i < foundCount; i++) {
                // The crossing point takes its x from the searched segment and its y from the
                // found segment's startY.
                crossings[currentCrossingCount++] = new IntersectionInfo(
                        segInfo, foundNodes[i].info,
                        segInfo.startX,
                        foundNodes[i].info.startY);
            }
            // foundNodes is reused as scratch space; only its count is reset.
            foundCount = 0;
            return true;
        }
        return false;
    }


    IntersectionInfo[] getIntersectionPoints() {
        IntersectionInfo[] result = new IntersectionInfo[currentCrossingCount];
        System.arraycopy(crossings, 0, result, 0, currentCrossingCount);
        // Returns a trimmed copy and starts a new batch; the backing array is kept for reuse.
        currentCrossingCount = 0;
        return result;
    }


    /**
     * Collects the nodes whose segments intersect the given segment.
     *
     * @param node       the node on which to search for intersections
     * @param segInfo    the segment info whose intersections are searched
     * @param orgSegInfo the segment info providing the end of the y range
     */
    void internalFindIntersection(BTreeNode node, SegmentInfo segInfo,
                                  SegmentInfo orgSegInfo) {

        // Left keys are below node's startY and right keys are at or above it. So the left side is
        // searched only if minY < startY, and the right side only if maxY > startY.
        if (node != null) {

            // findIntersections passes segInfo as both arguments, so this is the segment's own y
            // span whichever way it runs.
            int minY;
            int maxY;
            if (segInfo.startY <= segInfo.endY) {
                minY = segInfo.startY;
                maxY = orgSegInfo.endY;
            } else {
                minY = segInfo.endY;
                maxY = orgSegInfo.startY;
            }

            // search the left subtree
            if (minY < node.info.startY && node.leftChild != null)
                internalFindIntersection(node.leftChild, segInfo, orgSegInfo);

            // the node's segment lies within the y range
            if (minY < node.info.startY && maxY > node.info.startY)
                // skip segments that share the x position of the searched segment
                if (segInfo.startX != node.info.endX && segInfo.startX != node.info.startX) {
                    // store found node
                    if (foundCount >= foundNodes.length) {
                        // Capacity grows 0, 1, 2, 4, 7, ...; the first foundCount entries are
                        // kept.
                        BTreeNode[] old = foundNodes;
                        foundNodes = new BTreeNode[old.length + old.length / 2 + 1];
                        System.arraycopy(old, 0, foundNodes, 0, foundCount);
                    }
                    // Reached only for startY strictly between minY and maxY, and only when
                    // neither end of the node's segment has the searched x. Touching ends are
                    // therefore not counted.
                    foundNodes[foundCount++] = node;
                }

            // search the right subtree
            if (maxY > node.info.startY && node.rightChild != null)
                internalFindIntersection(node.rightChild, segInfo, orgSegInfo);

        }
    }


    private class BTreeNode {

        SegmentInfo info;
        BTreeNode leftChild;
        BTreeNode rightChild;

        private BTreeNode() {
        }
    }
}
