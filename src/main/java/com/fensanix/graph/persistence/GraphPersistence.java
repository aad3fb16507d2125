/*
 * Saves a visual graph view as an XML attribute document and restores it, and pulls single
 * sections out of such documents. Writers serialize the model graph and the visual graph with one
 * shared InternalIDPool, put a version attribute first and pass the list to XMLIOUtilities with a
 * fixed DTD header. Readers parse the XML into an AttributeList and work out the file version.
 * They then load pooled images, styles and geometries into their static pools, and build the graph
 * and then the view, again sharing one ID pool. The get methods read or detach one section so a
 * caller can handle it apart from the view.
 */
package com.fensanix.graph.persistence;

import com.fensanix.composite.geometry.GeometryDescriptor;
import com.fensanix.composite.geometry.GeometryItem;
import com.fensanix.composite.geometry.GeometryItemPool;
import com.fensanix.composite.geometry.GeometryPool;
import com.fensanix.composite.geometry.persistence.GeometryDescriptorBuilder;
import com.fensanix.composite.geometry.persistence.GeometryItemBuilder;
import com.fensanix.composite.style.StyleDescriptor;
import com.fensanix.composite.style.StyleItem;
import com.fensanix.composite.style.StyleItemPool;
import com.fensanix.composite.style.StylePool;
import com.fensanix.composite.style.persistence.StyleDescriptorBuilder;
import com.fensanix.composite.style.persistence.StyleItemBuilder;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeException;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalAttributeException;
import com.fensanix.generic.attribute.IllegalNameException;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.persistence.BuildException;
import com.fensanix.generic.persistence.BuilderUtilities;
import com.fensanix.generic.persistence.ReadException;
import com.fensanix.generic.persistence.SerializeException;
import com.fensanix.generic.persistence.WriteException;
import com.fensanix.generic.persistence.XMLIOUtilities;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.generic.util.InvalidKeyException;
import com.fensanix.generic.util.VersionNumber;
import com.fensanix.generic.util.VersionNumberParseException;
import com.fensanix.graph.defaultmodel.DefaultGraphBuilder;
import com.fensanix.graph.defaultmodel.DefaultGraphSerializer;
import com.fensanix.graph.defaultview.InternalIDPool;
import com.fensanix.graph.defaultview.VisualGraphBuilder;
import com.fensanix.graph.defaultview.VisualGraphSerializer;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.rule.Rule;
import com.fensanix.graph.rule.RuleRegistry;
import com.fensanix.graph.rule.persistence.RuleBuilder;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graphics.ImagePool;
import com.fensanix.graphics.image.Raster;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Vector;

public class GraphPersistence {

	/**
	 * DTD written ahead of every document: a list holds attributes, lists and sets in any order,
	 * and a set must carry a name. An attribute needs a name and a value and may hold one
	 * constraint.
	 */
	private static String
		xmlHeader="<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<!DOCTYPE list [\n"
			+ "<!ELEMENT attribute (constraint?)>\n"
			+ "<!ATTLIST attribute\n"
			+ "name CDATA #REQUIRED\n"
			+ "type CDATA #IMPLIED\n"
			+ "value CDATA #REQUIRED\n"
			+ ">\n"
			+ "<!ELEMENT constraint (#PCDATA)>\n"
			+ "<!ELEMENT list (attribute | list | set)*>\n"
			+ "<!ATTLIST list\n"
			+ "name CDATA #IMPLIED\n"
			+ ">\n"
			+ "<!ELEMENT set (attribute | list | set)*>\n"
			+ "<!ATTLIST set\n"
			+ "name CDATA #REQUIRED\n"
			+ ">\n"
			+ "]>";
	
	/**
	 * Top-level keys of the document; STYLES and GEOMETRIES are read by loadPools and the get
	 * methods, and PAGEFORMAT only by getPageFormat.
	 */
	public static final String 
		//file version key 
		FRAMEWORK_VERSION_FILE_KEY = "Version",
		//geometries
		GEOMETRIES = "Geometries",
		//styles
		STYLES = "Styles",
		//the page-format as attribute list
		PAGEFORMAT = "PageFormat";
		
	/**
	 * No instances; every member is static.
	 */
	private GraphPersistence() {}
	
	/**
	 * Fills the global geometry and style pools from the document's top-level sections. A section
	 * that comes back null or empty is skipped, so a document without pools still loads.
	 */
	private static final void loadPools(AttributeList pools) throws BuildException {		
		//Geometries
		AttributeList geometries = null;
		if ((geometries = (AttributeList)BuilderUtilities.getAttributeValueMayBeNull(pools,  GEOMETRIES, AttributeList.class)) != null && geometries.size() > 0) 			
			loadGeometries(geometries);
		
		//Styles
		AttributeList styles = null;
		if ((styles = (AttributeList)BuilderUtilities.getAttributeValueMayBeNull(pools, STYLES, AttributeList.class)) != null && styles.size() > 0) 			
			loadStyles(styles);
	}
	
	/**
	 * All StyleItem entries are pooled before any descriptor is built. For either kind, a name
	 * already in its pool keeps the existing entry and the newly built one is dropped, so loading
	 * the same document twice adds nothing.
	 */
	private static final void loadStyles(AttributeList styles) throws BuildException {
		StyleItemBuilder styleItemBuilder = new StyleItemBuilder();
		Iterator styleItems =  styles.get("StyleItem");
		while (styleItems.hasNext()) {
			// Each StyleItem attribute must hold an AttributeList; any other value type fails this
			// cast with a ClassCastException, not a BuildException.
			StyleItem styleItem = (StyleItem)styleItemBuilder.build((AttributeList)((Attribute)styleItems.next() ).getValue());
			if (StyleItemPool.get(styleItem.getName()) == null)
				StyleItemPool.pool(styleItem);
		}
		StyleDescriptorBuilder styleDescriptorBuilder = new StyleDescriptorBuilder();
		Iterator styleDescriptors =  styles.get("StyleDescriptor");
		while (styleDescriptors.hasNext()) {
			StyleDescriptor styleDescriptor = (StyleDescriptor)styleDescriptorBuilder.build((AttributeList)((Attribute)styleDescriptors.next() ).getValue()); 
			if (StylePool.get(styleDescriptor.getName()) == null)
				StylePool.pool(styleDescriptor);
		}
	}
	
	/**
	 * Same pattern as loadStyles for geometries: GeometryItem entries first, then
	 * GeometryDescriptor entries, each pooled only if its name is not yet taken.
	 */
	private static final void loadGeometries(AttributeList geometries) throws BuildException {
		GeometryItemBuilder geometryItemBuilder = new GeometryItemBuilder();
		Iterator geometryItems =  geometries.get("GeometryItem");
		while (geometryItems.hasNext()) {
			GeometryItem geometryItem = (GeometryItem)geometryItemBuilder.build((AttributeList)((Attribute)geometryItems.next() ).getValue());
			if (GeometryItemPool.get(geometryItem.getName()) == null)
				GeometryItemPool.pool(geometryItem);
		}
		
		GeometryDescriptorBuilder geometryDescriptorBuilder = new GeometryDescriptorBuilder();
		Iterator geometryDescriptors =  geometries.get("GeometryDescriptor");
		while (geometryDescriptors.hasNext()) {
			GeometryDescriptor geometryDescriptor = (GeometryDescriptor)geometryDescriptorBuilder.build((AttributeList)((Attribute)geometryDescriptors.next() ).getValue());
			if (GeometryPool.get(geometryDescriptor.getName()) == null)
				GeometryPool.pool(geometryDescriptor);
		}							
	}
	
	/**
	 * Reads every top-level Image entry, an AttributeSet holding a TextureKey string and an
	 * encoded Raster string, and pools the decoded raster under that key. Nothing is thrown from
	 * here: a key already pooled is reported on stderr and skipped before decoding, and a key the
	 * pool rejects is printed while the loop moves on.
	 */
	private static final void loadImages(AttributeList images) {
		
		Iterator pooledRasters = images.get("Image");
		while (pooledRasters.hasNext()) {			
			AttributeSet pooledRaster = (AttributeSet)((Attribute)pooledRasters.next()).getValue();				
			String rasterKey = (String)pooledRaster.get("TextureKey").getValue(); 
			
			if (ImagePool.get(rasterKey) != null) {
				System.err.println("Raster with key: "+rasterKey+" already in the pool.");
				continue;
			}
			
			Raster ras = Raster.decode((String)pooledRaster.get("Raster").getValue());
			
			try {
				ImagePool.pool(rasterKey, ras);
			}
			catch (InvalidKeyException ex1) {
				ex1.printStackTrace();
			}			
		}
	}
	
	
	/**
	 * Only the version, Graph and VisualGraph sections are written. Attribute errors are thrown
	 * as a WriteException.
	 */
	public static final void writeVisualGraphView(VisualGraphView vgv, OutputStream stream, ViewSerializerFilter filter) throws SerializeException, WriteException {
		// A fresh ID pool per write, handed to both serializers below so the visual graph uses the
		// same IDs as the graph.
		InternalIDPool pool = new InternalIDPool();
		if (vgv != null) {
			// Brings the view up to date before its state is serialized.
			vgv.updateView();
		}
		AttributeFactory attributeFactory = AttributeFactory.newInstance();
		AttributeList  doc=attributeFactory.newAttributeList();			
		Graph g=vgv.getGraph();
		try {
			DefaultGraphSerializer gs = new DefaultGraphSerializer(g,pool);
			// This string is what readVisualGraphView parses back into a VersionNumber.
			doc.add(attributeFactory.newAttribute(FRAMEWORK_VERSION_FILE_KEY,"1.2.0.1"));
			doc.add(attributeFactory.newAttribute("Graph",gs.serialize())); 
			doc.add(attributeFactory.newAttribute("VisualGraph",new VisualGraphSerializer(filter,vgv,pool).serialize()));
			XMLIOUtilities.writeXML(stream,xmlHeader,doc);
		}
		catch (IllegalAttributeException ex1) {
			throw new WriteException("write not possible. reason: "+ex1.getMessage());
		}
		catch (IllegalNameException ex1) {
			throw new WriteException("write not possible. reason: "+ex1.getMessage());
		}				
		catch (IllegalValueException ex1) {
			throw new WriteException("write not possible. reason: "+ex1.getMessage());
		}				
		catch (ConstraintViolationException ex1) {
			throw new WriteException("write not possible. reason: "+ex1.getMessage());
		}				
	}			
	
	/**
	 * Same as the two-argument form with no filter.
	 */
	public static final VisualGraphView readVisualGraphView(InputStream stream) throws ReadException, BuildException {
		return readVisualGraphView(stream, null);
	}
	
	public static final VisualGraphView readVisualGraphView(InputStream stream, ViewBuilderFilter filter) throws ReadException, BuildException {
		return readVisualGraphView(stream, filter, null);
	}
	
	/**
	 * When document is given, it receives the whole parsed list before building starts, so the
	 * caller keeps the raw sections even if building fails later. Any failure in setValue becomes
	 * a BuildException.
	 */
	public static final VisualGraphView readVisualGraphView(InputStream stream, ViewBuilderFilter filter, Attribute document) throws ReadException, BuildException {
		AttributeList attList = XMLIOUtilities.readXML(stream);
		try {
			//if we want to return the result document..
			if (document != null)
				document.setValue(attList);
		}
		catch (Exception ex1) {
			throw new BuildException(ex1.getMessage());
		}			
		return readVisualGraphView(attList, filter);
	}
	
	/**
	 * Builds a view from a parsed document in a fixed order. The filter gets the file version
	 * first. Images and pools are then loaded into the static pools, the graph is built, and last
	 * the view over that graph, with one ID pool shared by both builders. Returns null if there is
	 * no VisualGraph entry.
	 */
	public static final VisualGraphView readVisualGraphView(AttributeList attList,ViewBuilderFilter filter) throws BuildException {
		InternalIDPool pool= new InternalIDPool();		
		VisualGraphView result=null;		
		Graph g=null;
		VersionNumber fileVersion = null;		
		Iterator it;				
		
		if ((it = attList.get(FRAMEWORK_VERSION_FILE_KEY)).hasNext()) {
			String fileVersionS =(String)((Attribute)it.next()).getValue();
			try {
				fileVersion = new VersionNumber(fileVersionS);
			}
			catch (VersionNumberParseException e) {
				//we start with version 1.0.0.0
				fileVersion = new VersionNumber(1,0,0,0);
			}
		}
		else
			fileVersion = new VersionNumber(1,0,0,0);
		if (filter != null)
			filter.setFileVersion(fileVersion);

		//first read all the pooled stuff
		loadImages(attList);
		
		//pre-load the pools
		loadPools(attList);

		DefaultGraphBuilder gb=new DefaultGraphBuilder(pool);
		// If several Graph entries exist, each is built and the last one wins; with none, g stays
		// null when handed to the view builder.
		for (it=attList.get("Graph");it.hasNext();)
			g=(Graph)gb.build((AttributeList)((Attribute)it.next()).getValue());						
		VisualGraphBuilder vgb=new VisualGraphBuilder(filter,g,pool);		
		
		// Only the first VisualGraph entry is used.
		if ((it=attList.get("VisualGraph")).hasNext()) {
			result=(VisualGraphView)vgb.build((AttributeList)((Attribute)it.next()).getValue());
		}
		// Refreshes the built view, passing false to updateView.
		if (result != null)
			result.updateView(false);
		return result;
	}			
	
	public static final void writeVisualGraphView(VisualGraphView vgv, File file) throws SerializeException, WriteException {
		writeVisualGraphView(vgv, file, null, null);
	}
	
	public static final void writeVisualGraphView(VisualGraphView vgv, File file, ViewSerializerFilter filter, Attribute document) throws SerializeException, WriteException {
		writeVisualGraphView(vgv, file, filter, document, null);	
	}
	
	/**
	 * Writes to the given file through a FileOutputStream that is closed in a finally block even
	 * when serializing throws. Any IOException, from opening, writing or closing, is thrown as a
	 * WriteException.
	 */
	public static final void writeVisualGraphView(VisualGraphView vgv, File file, ViewSerializerFilter filter, Attribute document, AttributeList pageFormat, AttributeList tracedEdges) throws SerializeException, WriteException {
		
		String path;
		if (!(path = file.getAbsolutePath()).endsWith(".xml"))
			path = path + ".xml";
		try {		
			FileOutputStream fo = new FileOutputStream(file);		
			try {
				writeVisualGraphView(vgv, fo, filter, document, pageFormat, tracedEdges);
				fo.flush();
			}
			finally {
				fo.close();
			}
		}
		catch (IOException ex1) {
			throw new WriteException("write not possible. reason: "+ex1.getMessage());			
		}
	}

	/**
	 * Builds the document in memory, then writes it; either half can also be called on its own.
	 */
	public static final void writeVisualGraphView(VisualGraphView vgv, OutputStream stream, ViewSerializerFilter filter, Attribute document, AttributeList pageFormat, AttributeList tracedEdges) throws SerializeException, WriteException, IOException {
		
		AttributeList al = writeVisualGraphView(vgv, filter, document, pageFormat, tracedEdges);
		writeVisualGraphView(al, stream);
	}

	/**
	 * Writes an already built document with the same DTD header and flushes the stream. The stream
	 * is left open for the caller to close.
	 */
	public static final void writeVisualGraphView(AttributeList al, OutputStream stream) throws WriteException, IOException {
		//write to stream...
		XMLIOUtilities.writeXML(stream, xmlHeader, al);
		stream.flush();
	}
	
	/**
	 * Builds the document in memory. An AttributeException, ConstraintViolationException or
	 * CloneNotSupportedException is thrown as a SerializeException.
	 */
	public static final AttributeList writeVisualGraphView(VisualGraphView vgv, ViewSerializerFilter filter, Attribute document, AttributeList pageFormat, AttributeList tracedEdges) throws SerializeException {
		// The same ID pool is shared by the graph and visual graph serializers below.
		InternalIDPool pool = new InternalIDPool();
		AttributeFactory attributeFactory = AttributeFactory.newInstance();
		AttributeList  doc=attributeFactory.newAttributeList();
		Graph g=vgv.getGraph();
		try {
			// Model edges behind the view's isolated visual edges are collected and passed to the
			// graph serializer as edges to skip. A visual edge with no model edge adds nothing.
			Vector skipEdges = new Vector();
			Iterator iter = vgv.getIsolatedVisualEdges();
			while (iter.hasNext()) {
				VisualEdge ve = (VisualEdge)iter.next();
				if (ve.getEdge() != null)
						skipEdges.add(ve.getEdge());
			}
			DefaultGraphSerializer gs = new DefaultGraphSerializer(g,pool, skipEdges);
			doc.add(attributeFactory.newAttribute(FRAMEWORK_VERSION_FILE_KEY,"1.2.0.1"));
			doc.add(attributeFactory.newAttribute("Graph",gs.serialize())); 
			doc.add(attributeFactory.newAttribute("VisualGraph",new VisualGraphSerializer(filter,vgv,pool).serialize()));

			//If we want to store a copy of the result document
			if (document != null) {
				doc.add(document);
			}
			
			//if we want to store a page-format
			if (pageFormat != null && pageFormat.size() > 0) {				
				for (Iterator it = pageFormat.iterator(); it.hasNext();) {
					Attribute pf = (Attribute)((Attribute)it.next());	
					doc.add((Attribute)pf.clone());
				}
			}			
		} 
		catch (AttributeException ex) {
			throw new SerializeException(ex.getMessage());
		}		
		catch (ConstraintViolationException ex) {
			throw new SerializeException(ex.getMessage());
		}
		catch (CloneNotSupportedException ex) {
			throw new SerializeException(ex.getMessage());
		}
		
		return doc;
	}
	
	/**
	 * Delegates with no traced edges.
	 */
	public static final void writeVisualGraphView(VisualGraphView vgv, File file, ViewSerializerFilter filter, Attribute document, AttributeList pageFormat) throws SerializeException, WriteException {
		writeVisualGraphView(vgv, file, filter, document, pageFormat, null);
	}

	public static final VisualGraphView readVisualGraphView(File file) throws ReadException, BuildException {
		return readVisualGraphView(file, (ViewBuilderFilter)null);
	}
	
	/**
	 * A missing file becomes a ReadException; parse and build errors pass through from the stream
	 * reader.
	 */
	public static final VisualGraphView readVisualGraphView(File file, ViewBuilderFilter filter) throws ReadException, BuildException {
		try {
			return readVisualGraphView(new FileInputStream(file), filter);			
		}
		catch (FileNotFoundException ex1) {			
			throw new ReadException("can't read VisualGraphView. reason: "+ex1.getMessage());
		} 
	}			
	
	/**
	 * Returns the top-level Styles list or null. With delete set, the list is also removed from
	 * doc, so the caller takes it over.
	 */
	public static AttributeList getStyles(AttributeList doc, boolean delete) throws BuildException {
					
		AttributeList styles = null;
		if ((styles = (AttributeList)BuilderUtilities.getAttributeValueMayBeNull(doc, GraphPersistence.STYLES, AttributeList.class)) != null && delete)
			doc.remove(STYLES);
		return styles;
	}
	
	/**
	 * Rules sit inside the VisualGraph section, not at top level. Null comes back when either
	 * level is absent, and delete removes only the Rules entry from the VisualGraph list.
	 */
	public static AttributeList getRules(AttributeList doc, boolean delete) throws BuildException {
		AttributeList vg = null;
		AttributeList rules = null;
		if ((vg = (AttributeList)BuilderUtilities.getAttributeValueMayBeNull(doc, "VisualGraph", AttributeList.class)) != null && (rules = (AttributeList)BuilderUtilities.getAttributeValueMayBeNull(vg, "Rules", AttributeList.class)) != null && delete) {			
			vg.remove("Rules");
		}
		return rules;		
	}
	
	/**
	 * Same as getStyles, for the Geometries section.
	 */
	public static AttributeList getGeometries(AttributeList doc, boolean delete) throws BuildException {
		AttributeList geometries = null;
		if ((geometries = (AttributeList)BuilderUtilities.getAttributeValueMayBeNull(doc, GEOMETRIES, AttributeList.class)) != null && delete)
			doc.remove(GEOMETRIES);
		return geometries;
	}
	
	/**
	 * Never returns null: with no Image entries the new list is empty. With delete, the Image
	 * attributes are moved out of doc into the result; without it, doc is untouched and the result
	 * holds clones.
	 */
	public static AttributeList getImages(AttributeList doc, boolean delete) throws BuildException, IllegalAttributeException, ConstraintViolationException, CloneNotSupportedException {
		AttributeList images = null;
		AttributeFactory atFact = AttributeFactory.newInstance();
		images = atFact.newAttributeList();
		
		if (delete) {
			//select the pooled raster (images)
			for (Iterator it = doc.remove("Image"); it.hasNext();) {
				Attribute image = (Attribute)it.next();
				images.add(image);
			}
		}
		else {
			//select the pooled raster (images)
			for (Iterator it = doc.get("Image"); it.hasNext();) {
				Attribute image = (Attribute)it.next();
				images.add((Attribute)image.clone());
			}
		
		}
		return images;
	}
	
	/**
	 * Reads LayoutConfiguration from inside the VisualGraph section as an AttributeSet. Null comes
	 * back when the section or the entry is absent, and delete removes just that entry.
	 */
	public static final AttributeSet getLayoutConfiguration(AttributeList doc, boolean delete) throws BuildException {
		AttributeList vg = null;
		if ((vg = (AttributeList)BuilderUtilities.getAttributeValueMayBeNull(doc, "VisualGraph", AttributeList.class)) != null) {
			AttributeSet layoutConfig = null;
			if ((layoutConfig = (AttributeSet)BuilderUtilities.getAttributeValueMayBeNull(vg, "LayoutConfiguration", AttributeSet.class)) != null && delete)
				vg.remove("LayoutConfiguration");
			return layoutConfig;
		}
		else
			return null;
	}
	
	/**
	 * returns the value of the attribute with the name PageFormat or null if there is none.
	 */
	public static final AttributeList getPageFormat(AttributeList doc, boolean delete) {
		AttributeList pageFormat = null;
		Attribute pf = null;
		// The attribute itself is fetched, so its value can still be read through pf after the
		// entry is removed from doc.
		if ((pf = BuilderUtilities.getAttributeMayBeNull(doc, PAGEFORMAT)) != null) {
			if (delete)
				doc.remove(PAGEFORMAT);
			pageFormat = (AttributeList)pf.getValue();
		}
		return pageFormat;		
	}
	
	/**
	 * Builds a RuleRegistry from a Rules list such as getRules returns; a null list gives null.
	 */
	public static RuleRegistry readRules(AttributeList attList) throws BuildException {
		
		if (attList == null)
			return null;
		
		RuleBuilder rm = new RuleBuilder();
		
		RuleRegistry rr = new RuleRegistry();
		for (Iterator it=attList.get("Rule");it.hasNext();) {
			Attribute ruleAttribute =(Attribute)it.next();
			rr.put((Rule)rm.build((AttributeList)ruleAttribute.getValue()));
		}

		// Defaults are set only after every Rule entry is registered, and only when named. A name
		// the registry rejects becomes a BuildException.
		String edgeRule = (String)BuilderUtilities.getAttributeValueMayBeNull(attList, "DefaultEdgeRule", String.class);
		String nodeRule = (String)BuilderUtilities.getAttributeValueMayBeNull(attList, "DefaultNodeRule", String.class);
		if (edgeRule != null) {
			try {
				rr.setDefaultEdgeRule(edgeRule);
			}
			catch (InvalidArgumentException ex1) {
				throw new BuildException("default edge-rule not specified.");
			}
		}
		
		if (nodeRule != null) {
			try {
				rr.setDefaultNodeRule(nodeRule);
			}
			catch (InvalidArgumentException ex1) {
				throw new BuildException("default node-rule not specified.");
			}		
		}		
		return rr;		
	}
}
