package com.fensanix.graph.layout.energy;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeException;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.constraint.Constraint;
import com.fensanix.generic.constraint.ConstraintParser;
import com.fensanix.generic.constraint.ConstraintParserException;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.util.metric.MetricExpression;
import com.fensanix.graph.layout.LayoutProgress;
import com.fensanix.graph.layout.LayoutUtil;
import com.fensanix.graph.layout.LayoutableEdge;
import com.fensanix.graph.layout.LayoutableNode;
import com.fensanix.graph.layout.NodeLayout;
import com.fensanix.graph.layout.edge.SimpleEdgeLayouter;
import com.fensanix.graphics.BoundingBox;

import java.awt.Rectangle;
import java.util.HashSet;

/**
 * A node layout arranging the nodes by a force-directed algorithm.
 * The edges are arranged afterwards as straight edges.
 * The arrangement is done approximately in the following steps:
 *
 * <ul>
 * <li> the graph is splitting into components if there are any
 * <li> the ideal distance between two nodes is initialized
 * <li> a circle layout is used as start layout
 * <li> the arrangement of nodes is optimized by virtual forces like
 *      rejection and attraction forces
 * </ul>
 */
public class EnergyLayout implements NodeLayout{
    
    //constants--------------------------------------------------------------
    private final int  nullIndex = -1;
    
    //fields-----------------------------------------------------------------
    
    /**
     * set of nodes allowed to layout
     */
    private Vertex[] vertices;
    
    /**
     * set of edges allowed to layout
     */
    private LayoutableEdge[] edges;
    
    private String errorMessage;
    private AttributeSet layoutAttributes;
    private AttributeSet nodeAttributes;
    private AttributeSet edgeAttributes;
    private AttributeSet attributeSet;
    
    private long arrangingTime;
    
    private int nodeCount;
    private int edgeCount;
    private LayoutProgress progressBar;
        
    //if set, the components are arranged in a grid instead of a circle
    private boolean gridArrangement = false;

    private int idealDistance;
    private double rejectionForce;
    private double attractionForce;
    private int maxDuration;
    private int quality;

    private boolean useCurrentPosition;
    private double concentrationFactor;
    private double testValue;
    
    private double scale = 0.25;
        
    //methods--------------------------------------------------------------
    
    /**
     * Creates new EnergyLayout();
     */
    public EnergyLayout(){
        AttributeFactory attrFactory = AttributeFactory.newInstance();
        ConstraintParser cParser = new ConstraintParser();
        
        try{
            Constraint positiveDoubleConstraint;
            positiveDoubleConstraint = cParser.parse("value >= 0");
            
            layoutAttributes = attrFactory.newAttributeSet();
            AttributeSet energy = attrFactory.newAttributeSet();
            layoutAttributes.add(attrFactory.newAttribute(EnergyLayoutConstants.GRAPH_CATEGORY_DESC, energy));
            
            energy.add(attrFactory.newAttribute(EnergyLayoutConstants.IDEAL_DISTANCE_DESC, 
                    new MetricExpression(EnergyLayoutConstants.IDEAL_DISTANCE_DEF), 
                    LayoutUtil.positiveMetricExpressionValue));
            energy.add(attrFactory.newAttribute(EnergyLayoutConstants.LAYOUT_QUALITY_DESC, 
                    new Double(EnergyLayoutConstants.LAYOUT_QUALITY_DEF), positiveDoubleConstraint));
            energy.add(attrFactory.newAttribute(EnergyLayoutConstants.GRAPH_CONCENTRATION_DESC,
                    new Double(EnergyLayoutConstants.GRAPH_CONCENTRATION_DEF)));
            energy.add(attrFactory.newAttribute(EnergyLayoutConstants.REJECTION_FORECE_DESC,
                    new Double(EnergyLayoutConstants.REJECTION_FORECE_DEF)));
            energy.add(attrFactory.newAttribute(EnergyLayoutConstants.ATTRACTION_FORCE_DESC,
                    new Double(EnergyLayoutConstants.ATTRACTION_FORCE_DEF)));
            energy.add(attrFactory.newAttribute(EnergyLayoutConstants.MAX_DURATION_DESC, 
                    new Integer(EnergyLayoutConstants.MAX_DURATION_DEF), positiveDoubleConstraint));
            energy.add(attrFactory.newAttribute(EnergyLayoutConstants.USE_CURRENT_POSITION_DESC,
                    Boolean.FALSE));            
        } catch(ConstraintViolationException e){
            errorMessage = "creating of attributes failed: "+e.getMessage();
        } catch(AttributeException e){
            errorMessage = "creating of attributes failed: "+e.getMessage();
        } catch(ConstraintParserException e){
            errorMessage = "creating of attributes failed: "+e.getMessage();
        }
    }

    public void updateAttributeSet(AttributeSet attributeSet) {}
    
    /**
    * Initializes the layout.
    */
    public void init(){
        nodeCount = 0;
        edgeCount = 0;
        errorMessage = "";
        arrangingTime = System.currentTimeMillis();        
    }
    
    /**
     * Returns name of the layout.
     * @return The name.
     */
    public String getName(){
        return EnergyLayoutConstants.LAYOUT_NAME;
    }
    
    /**
     * Returns which direction the edges have after the layout.
     * @return The direction of the edges.
     */
    public int getDirection(){
        return 0;
    }
    
    
    /**
     * Requests whether the layout is suitable for the given graph.
     * @return True if the layout should work properly on this graph else false.
     */
    public boolean isGraphSuitable(){
        return true;
    }  
        
   /**
    * Prepares the storage for the leading nodes to be added.
    * @param numOfNodes number of the leading nodes
    */
    public void beforeAddNodeHandler(int numOfNodes) {
        vertices = new Vertex[numOfNodes];
    }    
    
    /**
     * Adds a new leading node but it is not yet layouted.
     * It will only be layouted during the lay out method later.
     * @param layoutableNode node to add.
     * @return True if this node can be layouted.
     */
    public boolean addNode(LayoutableNode layoutableNode) {
        Vertex vertex = new Vertex();
        vertex.node = layoutableNode;
        // index is the insertion number and stays fixed while the array is re-sorted.
        vertex.index = nodeCount;
        
        BoundingBox boundingBox = layoutableNode.getBoundingBox(65535);
        vertex.dx = (int) boundingBox.getWidth();
        vertex.dy = (int) boundingBox.getHeight();
        vertex.x =  (int) boundingBox.getCenterX();
        vertex.y =  (int) boundingBox.getCenterY();
        // Size is a quarter of the box diagonal. For example, a 60 x 80 box has diagonal 100 and
        // gets size 25.
        vertex.size = (int) (Math.sqrt(vertex.dx*vertex.dx + vertex.dy*vertex.dy)*scale);
            
        // beforeAddNodeHandler must have sized the array for every node added.
        vertices[nodeCount++] = vertex;
        return true;
    }    
      
    /**
     * Prepares the storage for the leading edges to be added.
     * @param numOfEdges number of the leading edges.
     */
    public void beforeAddEdgeHandler(int numOfEdges) {
        // The vertices are sorted by unique id here because addEdge finds each end with the binary
        // search in indexOfNode. So no edge may be added before this handler has run.
        edges = new LayoutableEdge[numOfEdges];
        
        // sort the nodes according to their unique ID's to access them quickly
        sortVerticesByUniqueId();
    }    

    /**
     * Adds a new leading edge which has to be arranged during the layout.
     * It will only be layouted during the lay out method later.
     *
     * @param layoutableEdge edge to add.
     * @return True if this edge can be layouted.
     */
    public boolean addEdge(LayoutableEdge layoutableEdge) {
       long sourceUID;
       long targetUID;
       int sourceIndex;
       int targetIndex;
              
       //get unique ids
       sourceUID = layoutableEdge.getSourceNode().getUniqueID();
       targetUID = layoutableEdge.getTargetNode().getUniqueID();
                  
       // a self-loop is not allowed
       if( sourceUID != targetUID){
	    sourceIndex = this.indexOfNode(sourceUID);
	    if ( sourceIndex == this.nullIndex ) {
	       errorMessage = "source node not found!";
               return false;
            }

	    targetIndex = this.indexOfNode(targetUID);
	    if ( targetIndex == this.nullIndex ) {
               errorMessage = "target node not found!";
               return false;
	    } // if
            
            // Relatives are recorded by Vertex.index, the insertion number, not by the current
            // array position, because the array is sorted by unique id at this point. The two only
            // coincide again after sortVerticesByIndex.
            vertices[sourceIndex].addRelative(vertices[targetIndex].index);
            vertices[targetIndex].addRelative(vertices[sourceIndex].index);
            
            edges[edgeCount++] = layoutableEdge;
	} // if
	// A self-loop is accepted (returns true) but never stored, so its slot in edges stays null.
	// arrangeEdges and reassignEdgePorts skip null slots for this reason. A duplicate edge is
	// stored again and adds the relative a second time.
	return true;    
    }    
          
    /**
     * Provides the attribute set that this layout will use.
     * The built-in attributes for this layout can be modified.
     * Additional attributes can be modified and added.
     * This method should be set before layout() is called.
     * However, the attribute set can only be changed before the layout
     * starts.
     * @param attributeSet The attributes to use.
     */    
    public void useAttribute(AttributeSet attributeSet) {
        // A null set is recorded as an error but is still stored.
        if( attributeSet == null){
            errorMessage = "The parameter useAttribute in the methode useAttribute cannot be null";
        }
        this.attributeSet = attributeSet;
    }    
    
   /**
    * Bean method for setting additional time consuming operations for
    * the layout. This handler will be invoked immediately before
    * layout().
    */
    public void beforeLayoutHandler() {        
        Attribute attribute = attributeSet.get(EnergyLayoutConstants.GRAPH_CATEGORY_DESC);
        AttributeSet eAttributeSet = (AttributeSet) attribute.getValue();
        
        testValue = LayoutUtil.getAttributeDoubleValue(eAttributeSet, "test", 0);
        // The raw attribute values are scaled down here. With the defaults, rejection 4.0 becomes
        // 0.4, attraction 9.0 becomes 0.009, and concentration 1.0 becomes a 0.001 force
        // threshold.
        rejectionForce = LayoutUtil.getAttributeDoubleValue(eAttributeSet, 
                EnergyLayoutConstants.REJECTION_FORECE_DESC,
                EnergyLayoutConstants.REJECTION_FORECE_DEF) * 0.1;
        attractionForce = LayoutUtil.getAttributeDoubleValue(eAttributeSet, 
                EnergyLayoutConstants.ATTRACTION_FORCE_DESC,
                EnergyLayoutConstants.ATTRACTION_FORCE_DEF) * 0.001;
        concentrationFactor = LayoutUtil.getAttributeDoubleValue(eAttributeSet, 
                EnergyLayoutConstants.GRAPH_CONCENTRATION_DESC, 
                EnergyLayoutConstants.GRAPH_CONCENTRATION_DEF) * 0.001;
        // The ideal distance is stored at a quarter scale, the same scale as Vertex.size. A
        // converted value of 80 gives 20. arrangeComponents divides the scale out again.
        idealDistance = (int) (LayoutUtil.convertMetricValue( 
                (LayoutUtil.getAttributeMetricValue(eAttributeSet, 
                EnergyLayoutConstants.IDEAL_DISTANCE_DESC,                
                EnergyLayoutConstants.IDEAL_DISTANCE_DEF)) ) * scale);
        // Quality is the number of iterations divided by 100, so the default 3.0 runs 300
        // iterations.
        quality = (int) (100 *LayoutUtil.getAttributeDoubleValue(eAttributeSet, 
                EnergyLayoutConstants.LAYOUT_QUALITY_DESC,                
                EnergyLayoutConstants.LAYOUT_QUALITY_DEF));
        // The duration attribute is in seconds. The default 30 becomes 30000 ms.
        maxDuration = LayoutUtil.getAttributeIntValue(eAttributeSet, 
                EnergyLayoutConstants.MAX_DURATION_DESC,                
                EnergyLayoutConstants.MAX_DURATION_DEF) * 1000;                  
        useCurrentPosition = LayoutUtil.getAttributeBooleanValue( eAttributeSet, 
                EnergyLayoutConstants.USE_CURRENT_POSITION_DESC,                
                EnergyLayoutConstants.USE_CURRENT_POSITION_DEF);
        
        // This must run before buildNeighbours and splitComponents. It restores vertices[i].index
        // == i, so the stored relative indices can be used directly as array positions.
        sortVerticesByIndex();
        buildNeighbours();
        //check if the current layout should be used
        if( !useCurrentPosition){ 
            initCircleLayout();
        }
    }    
    
    /**
     * Layouts the edges and nodes which are previously added.
     * This method is time consuming.
     * @param xOffset The x start position for the new arranged edges and nodes.
     * @param yOffset The y start position for the new arranged edges and nodes.
     * @param isEdgeCrossingAllowed Are edge crossing of any kind allowed.
     * @return False if the force calculation timed out, else true.
     */
    public boolean layout(int xOffset, int yOffset, boolean isEdgeCrossingAllowed) {
        
        Vertex[][] components;
        boolean arranged = true;
        
        components = splitComponents();
        
        // converting the indices of related vertices
        for( int i=0; i< components.length; i++){
            for( int j=0; j<components[i].length; j++ ){
                // This has to follow splitComponents, so that the relative sets hold the localized
                // indices that runForces compares against its loop index j.
                components[i][j].convertRelatives();
            }
        }
                
        //run force algorithm for each component
        for( int i=0; i<components.length; i++){
            // After a time-out the remaining components are not optimized. They are still placed
            // by arrangeComponents with their start positions.
            if( !runForces(components[i])){
                arranged = false;
                break;
            }
        }
        
        arrangeComponents(components, xOffset, yOffset);
        
        if( isEdgeCrossingAllowed ){
            reassignEdgePorts();
        }
        arrangeEdges();
        
        reportProgress(100);
        
        return arranged;
    }
    
    /**
     * Splits an undirected unconnected graph up into its components.
     * @return the vertices grouped by their components
     */
    private Vertex[][] splitComponents(){
        
        Vertex[][] vertexSet = null;
        
        int compCount = 0;
        int componCount = 0;
        int[] singleComponLen = {0};
        
        int[] compLength = new int[10]; 
        
        //set all components index to invalid
        for( int i=vertices.length; i-->0;){
           vertices[i].sbn = -1;
        }
        
        //mark the component of vertex0
        markComponent(0, singleComponLen, compCount++);
        // The component of vertex 0 is always marked first, so at least one vertex must have been
        // added.
        compLength[componCount++] = singleComponLen[0];
        
        if( singleComponLen[0] == vertices.length){     
            //the entire graph is connected
            vertexSet = new Vertex[1][];
            // If the graph is connected, the vertex array is reused without cloning. Its relative
            // indices are already valid positions after sortVerticesByIndex.
            vertexSet[0] = vertices;
        } else {
            
            //get all components of the graph
            for( int i=1; i<vertices.length; i++){
                if( vertices[i].sbn == -1){
                    singleComponLen[0] = 0;
                    markComponent(i, singleComponLen, compCount++);
                    // The array grows by 10 once only one free slot is left, so the store below
                    // always fits.
                    if( componCount == compLength.length-1){
                        int[] tmpLength = new int[componCount+10];
                        System.arraycopy(compLength, 0, tmpLength, 0, componCount);
                        compLength = tmpLength;
                    }
                    compLength[componCount++] = singleComponLen[0];
                }
            }
                        
            vertexSet = new Vertex[componCount][];
            
            for( int i=0; i<componCount; i++){
                vertexSet[i] = new Vertex[compLength[i]];
            }
            
            // copy the vertices to the regarding vertex set
            localizeRelatives(vertexSet);
        }
        return vertexSet;
    }
    
    /**
     * Localizes the indices of related vertices which belongs
     * to the same vertex set. This method is necessary because
     * the force calculation can found first the index of the
     * related vertices in the current vertex set. If the indices 
     * of the related vertices are global, they have to be external
     * localized first. Then there is no need any more to test every
     * time if the index is in the vertex set.
     * @param vertexSet vertex set which has to be localized
     */
    private void localizeRelatives(Vertex[][] vertexSet){
        int i, j, k, componIndex, index;
        
        int[][] comVertices = new int[vertexSet.length][];
        for( i=0; i<comVertices.length; i++){
            comVertices[i] = new int[vertexSet[i].length];
        }
        int[] curIndex = new int[vertexSet.length];
        for( i=curIndex.length; i-->0; ){
            curIndex[i] = 0;
        }
        
        for( i=0; i<vertices.length; i++){
            componIndex = vertices[i].sbn;
            // comVertices[c][local] holds the global index. Vertices are visited in global order,
            // so each component keeps their relative order.
            comVertices[componIndex][curIndex[componIndex]] = i;
            // insert with localized index
            vertexSet[componIndex][curIndex[componIndex]] = (Vertex)vertices[i].clone();
            curIndex[componIndex]++;
        }
        
        // the index of a vertex has to be changed in every set that
        // contain this vertex
        for( i=0; i< vertexSet.length; i++){
            for( j=0; j< vertexSet[i].length; j++){
                Vertex vertex = vertexSet[i][j];
                // the indices of the related vertices should be localized
                for( k=0; k< vertex.relativeIndices.length; k++){
                    int relative = vertex.relativeIndices[k];
                    for( int x=0; x< comVertices[i].length; x++){
                        if( comVertices[i][x] == relative){
                            // The global relative index is replaced by its position within the
                            // same component. A relative is always found, because markComponent
                            // put every relative into the same component.
                            vertex.relativeIndices[k] = x;
                            break;
                        } 
                    }//for
                }//for
                // the neighbour indices are localized in the same way
                HashSet localNeighbours = new HashSet(vertex.neighbours.size());
                for( int x=0; x< comVertices[i].length; x++){
                    if( vertex.neighbours.contains(new Integer(comVertices[i][x]))){
                        localNeighbours.add(new Integer(x));
                    }
                }
                vertex.neighbours = localNeighbours;
            }//for
        }//for
    }
    
    /**
     * Every vertex of the tested graph is marked with an index
     * of its component index. If a vertex has not valid component
     * index -1 then it is inserted in the current set according to
     * the given set index.
     * @param startIndex node index from where the search beginns.
     * @param singleComponLen the length of the current detecting component
     * @param setIndex the vertex set index in which the vertex has to be insert
     */
    private void markComponent(int startIndex, int[] singleComponLen, int setIndex){
	int i;
        
	// A depth-first walk over the relatives. sbn == -1 means not yet visited, and each vertex is
	// counted once even if it is reached along several edges.
	if( vertices[startIndex].sbn == -1){  
	   int[] stack = new int[vertices.length];
	   int top = 0;
	   vertices[startIndex].sbn = setIndex;
	   ++(singleComponLen[0]);
	   stack[top++] = startIndex;
           
	   while( top > 0){
	      int current = stack[--top];
	      for( i=0; i<vertices[current].relativeIndices.length; i++){
	         int rel = vertices[current].relativeIndices[i];
	         if( vertices[rel].sbn == -1){
	            vertices[rel].sbn = setIndex;
	            ++(singleComponLen[0]);
	            stack[top++] = rel;
	         }
	      } // for
	   } // while
           
	} // if
    }
    
    /**
     * Initializes the graph layout in circle.
     */
    private void initCircleLayout(){
        double sumPerimeter = 0;
        double radius = 0; //in pixels        
        double szAngel = 0;
        double curAngel = 0;
        
        for( int i=0; i<vertices.length; i++){
            sumPerimeter += Math.sqrt(vertices[i].dx*vertices[i].dx + vertices[i].dy*vertices[i].dy);
        }
        
        // The radius is chosen so that the circumference equals the sum of the box diagonals. For
        // example, four diagonals of 100 give radius 400/(2π) ≈ 63.7.
        radius = sumPerimeter / (2*Math.PI); // = diameter/2
        
        for( int i=0; i<vertices.length; i++){
            // The angle is i times the vertex's own diagonal, divided by the radius. For equal
            // sizes this spaces the vertices evenly: in the example above, the angles are 0, 1.57,
            // 3.14 and 4.71 rad. If every box has size 0, the radius is 0, the angle is NaN, and
            // the cast places every vertex at 0.
            curAngel = i * Math.sqrt(vertices[i].dx * vertices[i].dx + vertices[i].dy * vertices[i].dy);
            curAngel /= radius;
            vertices[i].setLocation((int) (radius * Math.cos(curAngel)), (int) (radius * Math.sin(curAngel)));
        }
    }
    
    /**
     * One vertex can have many relative vertices (set of relatives), and
     * one vertex can be also a relative of many vertices. 
     * An improtant criterion in this layout-methode is that 
     * nodes with common relatives stand closed to each other.
     * This methode search for such nodes and save them in a set of neighbours.
     * (it works only for undirected graph). 
     */
    private void buildNeighbours(){
           
        //handle by common relatives
        Vertex vertex;
        int numOfRel;
        for( int i=0; i<vertices.length; i++){
            numOfRel = vertices[i].relativeIndices.length;
            if( numOfRel > 1){
                for(int j=0; j<numOfRel; j++){
                    // Every relative of a vertex with two or more relatives receives all of that
                    // vertex's relatives as neighbours, itself included. For example, if A is
                    // joined to B and C, then both B and C get {B, C}.
                    vertex = vertices[vertices[i].relativeIndices[j]];
                    if( vertex.neighbours == null){
                    
                        vertex.neighbours = new HashSet(vertices[i].relativeIndices.length);
                        //A list of relatives whose common node is that vertex
                        for( int k=0; k< vertices[i].relativeIndices.length; k++){
                            vertex.neighbours.add(new Integer(vertices[i].relativeIndices[k])); 
                        }
                    } else {
                        for(int k=0; k<numOfRel; k++){
                            vertex.neighbours.add(new Integer(vertices[i].relativeIndices[k]));
                        }
                    }
                        
                }
            }
            
        }
    }	  
  
    /**
     * Bean method for setting additional time consuming operations for
     * the layout. This handler will be invoked at end of layout().
     */
    public void afterLayoutHandler() {
        arrangingTime = System.currentTimeMillis()- arrangingTime;
    }    
            
    /**
     * Provides the attribute set which can be modified for this layout.
     * @return The attributes of this layout.
     */    
    public AttributeSet getLayoutAttributesTemplate() {
        return layoutAttributes;
    }
    
    /**
     * Provides the attribute set which must be attched to a node if it is
     * set to be managed by this layout.
     * @return The attributes of each node.
     */
    public AttributeSet getNodeAttributesTemplate() {
        return nodeAttributes;
    }
    
    /**
     * Provides the attribute set which must be attched to a edge if it is
     * set to be managed by this layout.
     * @return The attributes of each edge.
     */
    public AttributeSet getEdgeAttributesTemplate() {
        return edgeAttributes;
    }
    
    /**
     * Method to detect an error if nothing is layouted.
     * @return true If an error accurs. Otherwise false.
     */
    public boolean error(){
        // errorMessage is only set to a non-null value by init() or by a failure, so init() must
        // run before this.
        if( errorMessage.length() > 0){
            return true;
        }
        return false;
    }
    
    /**
     * After an error accurs this error message can be returned.
     * @return The error message.
     */
    public String getErrorMessage(){
        return errorMessage;
    }    
    
    /**
     * Returns the report of this layout.
     * @return A attribute set containing the report.
     */
    public AttributeSet getReport() {
        AttributeFactory attrFactory = AttributeFactory.newInstance();
        
        AttributeSet reportSet = attrFactory.newAttributeSet();
        try{
            reportSet.add(attrFactory.newAttribute("Number of arranged nodes", new Integer(nodeCount)));
            reportSet.add(attrFactory.newAttribute("Arranging time / ms", new Integer((int)arrangingTime)));
        }catch(ConstraintViolationException e){
            errorMessage = e.getMessage();
        }catch(AttributeException e){
            errorMessage = e.getMessage();
        }          
        
        return reportSet;
    }

    /**
     * Returns the predicted arranging time.
     * @return The predicted arranging time.
     */
    public long getEstimatedArrangingTime() {
        // The estimate is truncated to a long. For example, 500 nodes give 3, and fewer than 167
        // nodes give 0.
        return (long) ( nodeCount * 0.006 );
    } 
    
    /**
     * Sets a progressbar at which the progress of operations can be reported.
     */
    public void setProgressBar(LayoutProgress progressBar) {
        this.progressBar = progressBar;
    }
    
    /**
     * Reports the current progress.
     *
     * @param percent The percent of the progress.
     */
    private void reportProgress(double percent) {
        if(progressBar != null) {
            progressBar.setPercentage(percent);
        }
    }  
        
    /**
     * Searches for a node of a given unique id and return the index.
     * The nodes have to be already sorted by unique id.
     *
     * @param uid The unique id of the node.
     * @return The index of the node or -1 by an invalid index.
     */
    private int indexOfNode( long uid ){
      // This is a binary search over the first nodeCount entries. It is only valid while they are
      // sorted by unique id.
      for( int upperBound = this.nodeCount - 1, lowerBound = 0; upperBound >= lowerBound; ){
         int pivot = (lowerBound + upperBound) / 2;
	 if ( vertices[pivot].node.getUniqueID() == uid ) {
            return pivot;
         } else if ( vertices[pivot].node.getUniqueID() > uid ) {
                   upperBound = pivot - 1;
               } else {
                   lowerBound = pivot + 1;
               } // else
       } // for 
       return this.nullIndex;
   } // indexOfNode

        
       
    /**
     * Sorts the nodes in ascending order by unique id of the nodes.
     */
    private void sortVerticesByUniqueId(){
      Vertex vertex = null;
      int i, j;
      // This is an insertion sort. Entries with equal ids keep their insertion order.
      for ( i = 1; i < this.nodeCount; i++) {
         if ( vertices[i].node.getUniqueID() < vertices[i-1].node.getUniqueID() ) {
	    vertex = vertices[i];
	    for ( j = i - 1; (j >= 0) && (vertex.node.getUniqueID() < vertices[j].node.getUniqueID()); j-- ) {
               vertices[j+1] = vertices[j];
             } // for
            vertices[j+1] = vertex;
         } // if
      } // for
  } // sortVerticesByUniqueId

    /**
     * Sorts the nodes in ascending order by their index.
     */
    private void sortVerticesByIndex(){
	Vertex vertex = null;
	int i, j;
	for ( i = 1; i < this.nodeCount; i++) {
	    if ( vertices[i].index < vertices[i-1].index ) {
		vertex = vertices[i];
		for ( j = i - 1; (j >= 0) && (vertex.index < vertices[j].index); j-- ) {
		    vertices[j+1] = vertices[j];
		} // for
		vertices[j+1] = vertex;
	    } // if
	} // for
    } // sortVerticesByIndex
    
    /**
     * Places the graph components either in a grid or around a circle
     * and moves the nodes to their final positions.
     */
    private void arrangeComponents(Vertex[][] vertexSet, int xStart, int yStart){
	int x, y, r1, r2, maxH; 
        double xDist, yDist;
	int i, j;
        
        Rectangle[] sizes = new Rectangle[vertexSet.length];
        
	double startRad;
 	double radius, radFunc;
        
        // Gaps between components use the unscaled ideal distance. An idealDistance of 20 gives
        // 80.
        xDist = idealDistance/scale;
        yDist = xDist;
        
        // determine the boundary of each component
        for( i=0; i<vertexSet.length; i++){
            x = Integer.MAX_VALUE;
            y = Integer.MAX_VALUE;
            r1 = Integer.MIN_VALUE;
            r2 = Integer.MIN_VALUE;
            for( j=0; j<vertexSet[i].length; j++){
                x = Math.min(x, vertexSet[i][j].x - vertexSet[i][j].dx/2);
                y = Math.min(y, vertexSet[i][j].y - vertexSet[i][j].dy/2);
                r1 = Math.max(r1, vertexSet[i][j].x + vertexSet[i][j].dx/2);
                r2 = Math.max(r2, vertexSet[i][j].y + vertexSet[i][j].dy/2);
            }
            // Each component's bounds come from the vertex centres plus and minus half of their
            // box sizes.
            sizes[i] = new Rectangle(x, y, r1-x, r2-y);
        }
        
        if( gridArrangement ) {
            BoundingBox box;
            // Components per row is ceil(sqrt(n)). For example, 5 components give 3 per row. Each
            // row starts below the tallest component of the previous row, plus yDist.
            int compInRow = (int) Math.ceil(Math.sqrt( (double) sizes.length));
            
            x = xStart;
            y = yStart;
            maxH = 0;
            
            //arrange the component in line and column if necessary
            for( i=0; i<sizes.length; i++){
                if( i%compInRow == 0){
                    x = xStart;
                    if( i>0){
                        y += maxH + yDist;
                    }
                    maxH = 0;
                }

                // rearrange the node's location so that this graph component
                // stands on the saved position (x, y)
                for( j=0; j<vertexSet[i].length; j++){
                    if( vertexSet[i][j].node != null){
                        box = vertexSet[i][j].node.getBoundingBox(0);
                        vertexSet[i][j].node.layout(
                                vertexSet[i][j].x - sizes[i].x + x - (int)box.getWidth()/2, 
                                vertexSet[i][j].y - sizes[i].y + y - (int)box.getHeight()/2, 
                                vertexSet[i][j].x + (int)box.getWidth() - sizes[i].x + x - (int)box.getWidth()/2, 
                                vertexSet[i][j].y + (int)box.getHeight() - sizes[i].y + y - (int)box.getHeight()/2); 
                    }
                }
                sizes[i].setLocation(x, y);
                maxH = Math.max(maxH, sizes[i].height);
                x += sizes[i].width + xDist;
            }
        } else {
            // arrange components around a big circle circle with all graph
            // components standing around on a small circle
            double totalDist = 0;
            double beginRad = 0;
            double desiredR;
            double biggestRad = 0;
            int x0 = Integer.MAX_VALUE, y0 = Integer.MAX_VALUE;

            for( i=0; i<sizes.length; i++){
                radius = Math.sqrt(Math.pow(sizes[i].width, 2) + Math.pow(sizes[i].height, 2)) + xDist;

                biggestRad = Math.max(biggestRad, radius);
                totalDist += radius;
            }
            
	    //find the radius of the circle which goes through the single graph components
	    desiredR = Math.max(totalDist/(2.0*Math.PI), biggestRad/2.0);

            startRad = Math.sqrt(Math.pow(sizes[0].width, 2) + Math.pow(sizes[0].height, 2)) + xDist;
            beginRad += (startRad/desiredR)/2;
	
            // find the coordinates of each graph component and translate
            // that component to the coordinates
            for( i=0; i<sizes.length; i++){
                radius = Math.sqrt(Math.pow(sizes[i].width, 2) + Math.pow(sizes[i].height, 2)) + xDist;
		// Each component takes an arc in radians equal to its diagonal plus gap, divided by
		// desiredR. It is centred halfway through that arc.
		radFunc = radius/desiredR;
		startRad = beginRad + (radFunc/2);
		x = (int) (desiredR*Math.cos(startRad) + desiredR/2 + biggestRad/2);
		y = (int) (desiredR*Math.sin(startRad) + desiredR/2 + biggestRad/2);
		sizes[i].setLocation(sizes[i].x + sizes[i].width/2 - x, 
                        sizes[i].y + sizes[i].height/2 - y);	
           
                for( j=0; j<vertexSet[i].length; j++){
                    vertexSet[i][j].x -= sizes[i].x;
                    vertexSet[i][j].y -= sizes[i].y;
                    // x0 and y0 track the top-left extent of all components, so the final shift
                    // moves the whole drawing relative to that corner.
                    x0 = Math.min(x0, vertexSet[i][j].x - vertexSet[i][j].dx/2);
                    y0 = Math.min(y0, vertexSet[i][j].y - vertexSet[i][j].dy/2);
                }
                

                beginRad = startRad + (radFunc/2);
            }
        
            // translate the components which are drawing on a circle to
            // coordinate point
           for( i=0; i<vertexSet.length; i++){
                for( j=0; j<vertexSet[i].length; j++){
                    BoundingBox box = vertexSet[i][j].node.getBoundingBox(0);
                    vertexSet[i][j].node.layout(vertexSet[i][j].x - x0 - (int)box.getWidth()/2 + xStart, 
                            vertexSet[i][j].y - y0 - (int)box.getHeight()/2 + yStart, 
                            vertexSet[i][j].x + (int)box.getWidth()/2 - x0 + xStart, 
                            vertexSet[i][j].y + (int)box.getHeight()/2 - y0 + yStart); 
                }
            }
        } //else
    }
    
    /**
     * Arranges the edges according to the layouted nodes and using
     * the nodes' ports. All edges between two nodes. A straight edge
     * is used to connect the nodes.
     */
    private void arrangeEdges(){
       int direction;
       SimpleEdgeLayouter edgeLayouter = new SimpleEdgeLayouter();
       
       for ( int i = 0; i < this.edges.length; i++ ) {
           if ( this.edges[i] != null ) {
              // Edge types 0 and 1 are laid out with direction 1. Every other type uses direction
              // 2.
              if ( (this.edges[i].getType() != 1) &&
                    (this.edges[i].getType() != 0)
              ) {
                  direction = 2;
              } else {
                  direction = 1;
              } // else
              edgeLayouter.arrangeEdge (this.edges[i], direction);
           }//if    
        } // for
    }//arrangeEdges
    
    /**
     * Changes the edges ports so that are crossings of edges
     * are reduce to a minimum.
     */
    private void reassignEdgePorts(){
       for ( int i = 0; i < this.edges.length; i++ ) {
          if ( this.edges[i] != null ) {
              edges[i].reassignToNextPort();
          } // if 
      } // for
    } // reassignEdgePorts
               
    /**
     * Gives hint about which edge type is most suited for this layout.
     * @param edgeAttributeTemplate An attribute set of the layout to use for the edge type.
     * @return The edge type.
     */
    public int getPreferEdgeType(AttributeSet edgeAttributeTemplate) {
        return 1;
    }   
    
    /**
     * The force directed algorithm. Important parameter are:
     * idealDist   ideale distance between to nodes 
     * maxDuration max. time to run all forces algoritm
     * quality     number of iterations to run the algorithm
     */	 
    private boolean runForces(Vertex[] vertices){
        double force;
        double deltaX, deltaY, dist;
        double distToIdeal;
        double forceX, forceY;
	
        forceX = 0;
        forceY = 0;
		
        // maxDist is idealDistance*nodeCount/100, but at least 200. For example, idealDistance 20
        // with 500 nodes gives 100, so 200 is used. nodeCount counts all nodes, not just this
        // component.
        double maxDist = Math.max( idealDistance / (100.0/nodeCount), 200 );

        // Pre-boxed indices avoid creating an Integer for every set lookup in the inner loop.
        Integer[] index = new Integer[vertices.length];
        for( int i =0; i<index.length; i++){
            index[i] = new Integer(i);
        }
        
	// force-directed algorithm
	for ( int k = 0; k < quality; k++) {
	    for (int i = 0; i < vertices.length; i++ ) {
		for (int j = 0; j < vertices.length; j++) {
	            if ( i != j ) {
	                deltaX = vertices[j].x - vertices[i].x;
	                deltaY = vertices[j].y - vertices[i].y;
	                dist = Math.sqrt(deltaX*deltaX + deltaY*deltaY);
	                // Vertices on the same point exert no force on each other, which also avoids
	                // dividing by zero.
	                if ( dist != 0.0 ) {
                            distToIdeal = idealDistance + (vertices[j].size + vertices[i].size)/2.0;
                            // Rejection is rejectionForce*(ideal/dist)^2, and a relative also
                            // subtracts attractionForce*(dist/ideal)^2. A positive force pushes i
                            // away from j. With the default factors 0.4 and 0.009, a relative pair
                            // is balanced at about dist = 2.58*distToIdeal, since (d/i)^4 =
                            // 0.4/0.009 ≈ 44.4.
                            force = rejectionForce / ((dist *dist)/(distToIdeal * distToIdeal));
                            // The relative test comes first, so the doubling below applies only to
                            // neighbours that are not also relatives.
                            if( vertices[i].isARelative(index[j])){
                                force = force - attractionForce * ((dist *dist) / (distToIdeal * distToIdeal));
                            }
                            //neighbours repel each other twice as strongly
                            else if( vertices[i].isANeighbour(index[j])){
                                force = force *2;
                            }
                            //if the force is tiny enough, it can be ignored
                            if( Math.abs(force) < concentrationFactor){
                                continue;
                            }
                            forceX -= force * deltaX;
                            forceY -= force * deltaY;
                        } //if		    
		    } //if
		} //for j
                // Each move is clamped to ±maxDist. The compound assignment truncates the double
                // to int, so a move smaller than one unit is lost. Positions change in place, so
                // later vertices in the same pass already see the new location.
                vertices[i].x += Math.min(Math.max(forceX, -maxDist), maxDist);
                vertices[i].y += Math.min(Math.max(forceY, -maxDist), maxDist);

                forceX = 0;
                forceY = 0;
            } //for i
                
            // Progress is reported on iterations 0, 30, 60 and so on. With 300 iterations, k = 30
            // reports about 10.3 percent.
            if( (k % 30) == 0) {
                reportProgress((double)(k+1)/quality*100);
            }
            
            // The clock starts in init(), not here, and it is never reset between components. So
            // maxDuration is one budget for everything since init(), shared by all components.
            if( (System.currentTimeMillis()-arrangingTime)>maxDuration){
                errorMessage = "time out! "+"the current max. duration: "+maxDuration+" milliseconds.";
                return false;
            }	    
	} //for k
        
        return true;
    }
    
    // inner class to hold nodes with its related edges 
    private static final class Vertex{

        //fields--------------------------------------------------------
        LayoutableNode node;
	int x, y;
	int dx, dy;
	int size;
	/**
	 * sbn is the component number, with -1 meaning not yet assigned.
	 */
	int sbn;

        int index;
	private HashSet relatives;
	private int[] relativeIndices = new int[0];
        //this list saves all relatives whose common node is that vertex (only in undirected case)
        private HashSet neighbours = new HashSet(10);
	
        //methods-------------------------------------------------------
	/**
	 * Moves the center of the Vertex to the given location (x, y).
	 *
	 * @param x x-coordinate
	 * @param y y-coordinate
	 */
	final void setLocation(int x, int y) {
	    // The given point is shifted by half of dx and dy before it is stored.
	    this.x = x - this.dx / 2;
	    this.y = y - this.dy / 2;
	} // setLocation

	final boolean isARelative(Integer vertexIndex) {
            // relatives is null until convertRelatives has run.
            return relatives.contains(vertexIndex);
        }

	final void changeRelative(int relativeArrayIndex, int vertexIndex) {
            relativeIndices[relativeArrayIndex] = vertexIndex;
        }

	final void convertRelatives(){
            relatives = new HashSet(relativeIndices.length);
            for( int i=0; i<relativeIndices.length; i++){
                relatives.add(new Integer(relativeIndices[i]));
            }
        }        
	final void addRelative(int vertexIndex) {
            int[] tmp = new int[relativeIndices.length+1];
            System.arraycopy(relativeIndices, 0, tmp, 0, relativeIndices.length);            
            
            tmp[tmp.length-1] = vertexIndex;
            relativeIndices = tmp;
        } 
        final boolean isANeighbour(Integer vertexIndex){
            return neighbours.contains(vertexIndex);
        }

        /**
         * The clone does not copy index or relatives. It shares relativeIndices and neighbours
         * with the source.
         */
        public Object clone(){
            Vertex vertex = new Vertex();
            vertex.node = this.node;
            vertex.x = this.x;
            vertex.y = this.y;
            vertex.dx = this.dx;
            vertex.dy = this.dy;
            vertex.size = this.size;
            vertex.sbn = this.sbn;
            vertex.relativeIndices = this.relativeIndices;
            vertex.neighbours = this.neighbours;
            return vertex;
	} // clone
    }
    
   }
