/*
 * Turns a ClassDiagramConfiguration into a drawn class diagram. makeClassTree first walks the
 * supertypes of each configured class into a graph whose nodes are keyed by Class, then adds one
 * visual node and one visual edge per graph element to the view. The configuration is held in a
 * field only while makeClassTree runs, and the helpers that read it must run inside that call.
 * Each edge goes from a supertype's node to its subtype's node. The graph, the view and the
 * class-to-node map live as long as the generator, so repeated calls add to the same diagram and
 * skip elements already drawn.
 */
package com.fensanix.graph.classdiagram;

import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeFactory;
import com.fensanix.composite.CompositeLine;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.coordinate.CoordinateSystemParseException;
import com.fensanix.composite.coordinate.CoordinateSystemPool;
import com.fensanix.composite.coordinate.CoordinateSystemUtilities;
import com.fensanix.composite.coordinate.ScaleUtilities;
import com.fensanix.composite.geometry.GeometryDescriptor;
import com.fensanix.composite.geometry.GeometryNotSupportedException;
import com.fensanix.composite.geometry.GeometryPool;
import com.fensanix.composite.style.StyleDescriptor;
import com.fensanix.composite.style.StyleNotApplicableException;
import com.fensanix.composite.style.StylePool;
import com.fensanix.generic.attribute.AttributeException;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.graph.controller.GraphController;
import com.fensanix.graph.controller.GraphControllerFactory;
import com.fensanix.graph.model.Edge;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.GraphException;
import com.fensanix.graph.model.GraphModelFactory;
import com.fensanix.graph.model.Node;
import com.fensanix.graph.view.GraphViewFactory;
import com.fensanix.graph.view.InteractionSettings;
import com.fensanix.graph.view.NestedVisualEdgeCreationController;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graphics.FontFormat;
import com.fensanix.graphics.FontFormatParseException;
import com.fensanix.graphics.FormatPool;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.PaintFormatParseException;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.StrokeFormatParseException;
import com.fensanix.graphics.primitive2D.Label2D;
import com.fensanix.graphics.primitive2D.Rect2D;

import java.awt.Graphics;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class ClassDiagramGenerator {

  private final Graph graph;

  private final VisualGraphView view;

  /**
   * Maps each Class to its graph Node, so a type reached through several subtypes gets only one
   * node.
   */
  private final HashMap classNodes;

  private final CompositeFactory compositeFactory;

  private final GraphModelFactory graphModelFactory;

  private final GraphViewFactory graphViewFactory;
  
  /**
   * Set only during makeClassTree; passesFilter and createVisualNode read it and fail if it is
   * null.
   */
  private transient ClassDiagramConfiguration configuration;

  public ClassDiagramGenerator() {
    this.compositeFactory = CompositeFactory.newInstance();
    this.graphModelFactory = GraphModelFactory.newInstance();
    this.graphViewFactory = GraphViewFactory.newInstance();
    graph = graphModelFactory.newGraph();
    view = createVisualGraphView(graph);
    classNodes = new HashMap();
  }

  public final VisualGraphView makeClassTree(ClassDiagramConfiguration configuration) {
  	this.configuration = configuration;
    final Collection classes = configuration.getClasses();
    try {
      for (Iterator it = classes.iterator(); it.hasNext();) {
        Class base = (Class) it.next();
        addClassHierarchy(base);

      }
      // Visual nodes must all exist before the edge loop, because createVisualEdge looks up its
      // end points by node ID.
      for (Iterator it = graph.getNodes(); it.hasNext();) {
        Node node = (Node) it.next();
        // Nodes already drawn by an earlier call are skipped, so the view never holds two visual
        // nodes for one node.
        if (view.getVisualNodeByID(node.getID()) != null) {
          continue;
        }
        VisualNode vn = createVisualNode(node);
        view.addVisualNode(vn);
      }
      for (Iterator it = graph.getEdges(); it.hasNext();) {
        Edge edge = (Edge) it.next();
        if (view.getVisualEdgeByID(edge.getID()) != null) {
          continue;
        }
        VisualEdge ve = createVisualEdge(edge);
        view.addVisualEdge(ve);
      }
    } catch (GraphException ge) {
      // silently ignore this one
    }
    // This runs after a GraphException too, because the catch block lets control fall through to
    // it.
    this.configuration = null;
    return view;
  }

  private final void addClassNode(final Class clazz) throws GraphException {
    if (!classNodes.containsKey(clazz)) {
      final ArrayList attrs = new ArrayList(1);
      // The node is created with the class's fully qualified name, and createVisualNode later
      // resolves the class again with Class.forName on the node's label.
      final Node node = GraphModelFactory.newInstance().newNode(clazz.getName(),
          attrs);
      classNodes.put(clazz, node);
      graph.addNode(node);
    }
  }

  /**
   * Recursively adds the class and its accepted supertypes, linking each one to the subtype it was
   * reached from. The walk up a chain stops at a type without a superclass (or when doClasses is
   * off) or at one the filter rejects. A rejected class gets no node, and neither does anything
   * reachable only through it.
   */
  private final void addClassHierarchy(final Class clazz)
      throws GraphException {
    if (!passesFilter(clazz)) {
      return;
    }
    addClassNode(clazz);

    Class superClass;
    // The superclass must pass the filter before an edge to it is added, since classNodes.get
    // would otherwise return no node for it.
    if (configuration.isDoClasses() && (superClass = clazz.getSuperclass()) != null && passesFilter(superClass)) {
      addClassNode(superClass);
      final Edge edge = graphModelFactory.newEdge(
          (Node) classNodes.get(superClass), (Node) classNodes.get(clazz));
      // A hierarchy shared by two configured classes is walked twice, and this check stops the
      // second pass from adding duplicate edges.
      if (!graph.isMultiEdge(edge)) {
        graph.addEdge(edge);
      }
      addClassHierarchy(superClass);
    }

    if (configuration.isDoInterfaces()) {
      // getInterfaces returns only the directly declared interfaces, and the recursive call below
      // reaches their superinterfaces.
      final List interfaces = Arrays.asList(clazz.getInterfaces());
      for (Iterator it = interfaces.iterator(); it.hasNext();) {
        Class interfaze = (Class) it.next();
        if (!passesFilter(interfaze)) {
          continue;
        }
        addClassNode(interfaze);
        Edge edge = graphModelFactory.newEdge((Node) classNodes
            .get(interfaze), (Node) classNodes.get(clazz));
        if (!graph.isMultiEdge(edge)) {
          graph.addEdge(edge);
        }
        addClassHierarchy(interfaze);
      }
    }

  }

  /**
   * With no filter every class is accepted; otherwise the filter's answer is used, with true
   * meaning keep.
   */
  private final boolean passesFilter(Class clazz) {
  	if (configuration.getClassDiagramFilter() == null) {
  		return true;
  	}
  	return configuration.getClassDiagramFilter().filter(clazz);
  }

  /**
   * Called from the constructor, before any configuration exists, so it must not read the
   * configuration field.
   */
  private final VisualGraphView createVisualGraphView(Graph graph) {
    final GraphControllerFactory graphControllerFactory = GraphControllerFactory
        .newInstance();
    final GraphController controller = graphControllerFactory
        .newClientServerGraphController(graph);

    final GraphViewFactory graphResetFactory = GraphViewFactory
        .newInstance();
    final VisualGraphView view = graphResetFactory.newVisualGraphView(controller);
    view.setBoundingBox(0, 0, 0, 0);
    view.enableClipping(true);
    view.setSelectPastedElements(true);
    // Accepts every edge drawn between two visual nodes, without checking the pair.
    view.registerNestedVisualEdgeCreationController(new NestedVisualEdgeCreationController() {

      public boolean preVisualEdgeCreate(VisualGraphView view,
          VisualNode sourceNode, VisualNode targetNode) {
        // always create edge between two visual nodes
        return true;
      }

    });
    final InteractionSettings is = view.getInteractionSettings();
    is.setPortsEnabled(true);
    is.setAllowLoops(true);
    // createVisualEdge reads this style name back and applies it to each new edge.
    view.setDefaultEdgeStyle("TenseLine");
    return view;
  }

  private final VisualNode createVisualNode(Node node) {

    Class clazz = null;
    try {
      clazz = Class.forName(node.getLabel());
    } catch (ClassNotFoundException cnfe) {
      // ignore
    }

    // The composite starts with a null coordinate system, and one sized to the finished box is set
    // once the box's size is known.
    final VisualNode vn = graphViewFactory.newVisualNode(node, new ArrayList(1),
        compositeFactory.newComposite((CoordinateSystem) null));
    final Composite composite = vn.getComposite();

    try {
      GeometryDescriptor desc;
      if ((desc = GeometryPool
          .get("Rectangle")) != null) {
        composite.applyGeometry(desc);
      }
    } catch (GeometryNotSupportedException gnse) {
      // ignore
    }

    try {
      StyleDescriptor desc;
      if ((desc = StylePool.get("TenseRectangle")) != null) {
        composite.applyStyle(desc);
      }
    } catch (StyleNotApplicableException snae) {
      // ignore
    }

    // Drops whatever primitives the composite holds, so that only the rectangle, labels and box
    // added below make up the node.
    composite.removeAllPrimitives();
    final Method[] methods = clazz.getDeclaredMethods();
    final Comparator comparator = new Comparator() {
      public int compare(Object o1, Object o2) {
        return ((Method) o1).getName().compareTo(((Method) o2).getName());
      }
    };
    // Sorting by name fixes the order of the method rows; overloads keep whatever relative order
    // the sort leaves them in.
    Arrays.sort(methods, comparator);
    final List lmethods = new LinkedList(Arrays.asList(methods));
    for (ListIterator it = lmethods.listIterator(); it.hasNext();) {
      Method method = (Method) it.next();
      // A method the filter rejects is removed from the list, whether or not methods are shown.
      if (configuration.getClassDiagramFilter() != null && !configuration.getClassDiagramFilter().filter(method)) {
        it.remove();
      }
    }
    List listToHandle;
    if (configuration.isDoMethods()) {
    	listToHandle = new ArrayList(lmethods);
    } else {
    	// With doMethods off, no method rows are measured or drawn.
    	listToHandle = new ArrayList(1);
    }
    
    final ArrayList widths = new ArrayList();
    final BufferedImage biFM = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB);
    final Graphics gFM = biFM.getGraphics();
    // Measured in the context's default font; the factor 5.5 below scales these widths to the
    // 50 pt Arial labels.
    final FontMetrics fm = gFM.getFontMetrics();
    gFM.dispose();

    // The class name is always measured, so widths holds at least one entry.
    int stringWidth = fm.stringWidth(classText(clazz));
    widths.add(new Integer(stringWidth));
    for (Iterator it = listToHandle.iterator(); it.hasNext();) {
      Method method = (Method) it.next();
      stringWidth = fm.stringWidth(methodSignature(method));
      widths.add(new Integer(stringWidth));
    }

    int rectWidth = 1800;
    if (!widths.isEmpty()) {
      final Integer longest = (Integer) Collections.max(widths);
      // Example: a longest text width of 200 gives floor(200 * 5.5 + 150) = 1250 units.
      rectWidth = (int) Math.floor(longest.doubleValue() * 5.5 + 150.0);
    }
    // One title band of 160, then 80 per method row plus a 20 margin; for example, three methods
    // give 160 + 240 + 20 = 420.
    int rectHeight = listToHandle.isEmpty() ? 160
        : 160 + 80 * listToHandle.size() + 20;

    // Matching the coordinate system to the box size lets the primitives below use box units
    // directly, from 0 to rectWidth and from 0 to rectHeight.
    final CoordinateSystem cs = createCoordinateSystem(0.0, rectWidth, 0.0,
    		rectHeight);
    composite.setCoordinateSystem(cs);
    composite.layout(100, 100, 100+rectWidth, 100+rectHeight);

    composite.addPrimitive(createRectPrimitive(0, 0, rectWidth, rectHeight));
    composite.addPrimitive(createClassTitleLabel(10, 10, rectWidth - 10, 150,
        clazz));
    // is this a class or an interface?
    composite.addPrimitive(createClassBoxPrimitive(rectWidth + 20
        - rectWidth / 10, 0, rectWidth - 20, 60, clazz));

    // Java evaluates arguments left to right, so each call gets the old mstart and then the value
    // 80 higher: the first row receives 160 and 240, and the second receives 240 and 320.
    int mstart = 160;
    for (Iterator it = listToHandle.iterator(); it.hasNext();) {
      composite.addPrimitive(createMethodLabel(20, mstart, rectWidth - 20,
          mstart += 80, (Method) it.next()));
    }

    // The box size is computed from its text, so resizing is turned off, and the ports are
    // repositioned only after the final geometry is in place.
    composite.setResizable(false);
    vn.repositionVisualPorts();
    
    // attribute: Folded = false
    final AttributeFactory attributeFactory = AttributeFactory.newInstance();
    // The node starts out unfolded; if the attribute can't be added, the node is returned without
    // it.
    try {
	    vn.getNode().addCustomAttribute(attributeFactory.newAttribute("Folded",Boolean.FALSE));
    }
    catch (AttributeException e) {
    }
    catch (ConstraintViolationException e) {
    }
    
    return vn;
  }

  /**
   * If a format string fails to parse, its setter is skipped and the rectangle is returned without
   * that paint or stroke.
   */
  private final Primitive createRectPrimitive(int x, int y, int width,
      int height) {
    final Primitive rectPrimitive = new Rect2D(x, y, width, height);
    try {
      rectPrimitive.setPaint(FormatPool.parsePaintFormat(PaintFormat
          .getCanonicalDescription(0, -1, (int) 0xFFFF8000, 0, 0, null,
              50, false)));
    } catch (PaintFormatParseException pfe) {
      // ignore
    }
    try {
      rectPrimitive.setStroke(FormatPool.parseStrokeFormat(StrokeFormat
          .getCanonicalDescription(0, 1, (int) 0xFF000000)));
    } catch (StrokeFormatParseException sfpe) {
      // ignore
    }
    return rectPrimitive;
  }

  private final Primitive createClassBoxPrimitive(int x, int y, int width,
      int height, Class clazz) {
    final Primitive pClassBoxPrimitive = new Rect2D(x, y, width, height);

    try {
      // mark interfaces
      pClassBoxPrimitive.setPaint(FormatPool.parsePaintFormat(PaintFormat
          .getCanonicalDescription(0, clazz.isInterface() ? (int) 0xFFFF8000
              : (int) 0xFF8080FF, (int) 0xFFFF8000, 0, 0, null, 50, false)));
    } catch (PaintFormatParseException pfe) {
      // ignore
    }
    return pClassBoxPrimitive;
  }

  private final String classText(Class clazz) {
    final StringBuffer sb = new StringBuffer(clazz.getName());
    return sb.toString();
  }

  private final Label2D createClassTitleLabel(int x, int y, int width,
      int height, Class clazz) {
    final Label2D pClassTitleLabel2D = new Label2D(x, y, width, height);
    pClassTitleLabel2D.setText(classText(clazz));
    try {
      pClassTitleLabel2D.setPaint(FormatPool.parsePaintFormat(PaintFormat
          .getCanonicalDescription(0, (int) 0xFFDDDDDD, (int) 0xFFFF8000, 0,
              0, null, 50, false)));
    } catch (PaintFormatParseException pfe) {
      // ignore
    }
    // Both labels use 50-point Arial, which is the size the 5.5 width factor in createVisualNode
    // assumes.
    String fontDescription = FontFormat.getCanonicalDescription(50, 400,
        "Arial", (int) 0xFF000000, false, false, false);
    try {
      pClassTitleLabel2D.setFontFormat(FormatPool.parseFontFormat(fontDescription));
    } catch (FontFormatParseException ffpe) {
      // ignore
    }
    try {
      pClassTitleLabel2D.setStroke(FormatPool.parseStrokeFormat(StrokeFormat
          .getCanonicalDescription(-1, 1, (int) 0xFF000000)));
    } catch (StrokeFormatParseException sfpe) {
      // ignore
    }

    return pClassTitleLabel2D;
  }

  /**
   * Builds "name(Param,Param) - Return" from simple type names; for example, foo(java.lang.String,
   * int) returning java.util.List gives "foo(String,int) - List". An array parameter goes through
   * Class.getName form, so [Ljava.lang.String; becomes "String;".
   */
  private final String methodSignature(Method method) {
    final StringBuffer sb = new StringBuffer(method.getName());
    sb.append("(");
    for (Iterator it = Arrays.asList(method.getParameterTypes()).iterator(); it
        .hasNext();) {
      Class param = (Class) it.next();
      sb.append(simpleName(param.getName()));
      // The comma goes only between parameters, so a method with no parameters gives "()".
      if (it.hasNext()) { // there are more parameters
        sb.append(",");
      }
    }
    sb.append(")");
    sb.append(" - ").append(simpleName(method.getReturnType().getName()));
    return sb.toString();
  }

  private final Label2D createMethodLabel(int x, int y, int width, int height,
      Method method) {
    final Label2D pMethodLabel2D = new Label2D(x, y, width, height);
    pMethodLabel2D.setText(methodSignature(method));
    try {
      pMethodLabel2D.setPaint(FormatPool.parsePaintFormat(PaintFormat
          .getCanonicalDescription(0, (int) 0xFFBBBBBB, (int) 0xFFFF8000, 0,
              0, null, 50, false)));
    } catch (PaintFormatParseException pfe) {
      // ignore
    }
    String fontDescription = FontFormat.getCanonicalDescription(50, 400,
        "Arial", (int) 0xFF000000, false, false, false);
    try {
      pMethodLabel2D.setFontFormat(FormatPool.parseFontFormat(fontDescription));
    } catch (FontFormatParseException ffpe) {
      // ignore
    }
    return pMethodLabel2D;
  }

  /**
   * Both end points are looked up in the view by ID, so the visual nodes for the source and target
   * must already have been added.
   */
  private final VisualEdge createVisualEdge(Edge edge) {

    final VisualEdge ve = graphViewFactory.newVisualEdge(edge, 
        view.getVisualNodeByID(edge.getSource().getID()), 
        view.getVisualNodeByID(edge.getTarget().getID()));
    final CompositeLine composite = ve.getComposite();

    // The default style is applied only if the view names one and the style pool knows it;
    // otherwise the edge keeps its factory defaults.
    if (view.getDefaultEdgeStyle() != null) {
      final StyleDescriptor edgeStyle = StylePool
          .get(view.getDefaultEdgeStyle());
      try {
        if (edgeStyle != null) {
          composite.applyStyle(edgeStyle);
        }
      } catch (StyleNotApplicableException snae) {
        // ignore
      }
    }

    return ve;
  }

  /**
   * Builds linear x and y scales over the given ranges and parses them into a coordinate system;
   * it returns null when parsing fails.
   */
  private static final CoordinateSystem createCoordinateSystem(double minX,
      double maxX, double minY, double maxY) {
    final String coordinateSystemDescription = CoordinateSystemUtilities
        .getCanonicalDescription(ScaleUtilities.getCanonicalDescription(
            "Lin", minX, maxX), ScaleUtilities
            .getCanonicalDescription("Lin", minY, maxY));
    CoordinateSystem cs = null;
    try {
      cs = CoordinateSystemPool
          .parse(coordinateSystemDescription);
    } catch (CoordinateSystemParseException cpse) {
    }
    return cs;
  }

  /**
   * Returns the text after the last dot, so "java.lang.String" gives "String". A name without a
   * dot, such as "int", or one ending in a dot is returned unchanged.
   */
  private static final String simpleName(String qualifiedClassName) {
    final int breakPos;
    if ((breakPos = qualifiedClassName.lastIndexOf(".")) != -1
        && qualifiedClassName.length() > breakPos + 1) {
      return qualifiedClassName.substring(breakPos + 1);
    }
    return qualifiedClassName;
  }

}
