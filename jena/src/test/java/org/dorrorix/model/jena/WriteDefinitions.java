/*
 * Loads the ontology model bean from Spring, walks the data model to gather every visited class
 * into a map ordered by entity, then writes one class-definition file and one property-definition
 * file named after the model version. Writing the class definitions is what fills the required and
 * non-required property maps, so the property file can only be written after the class loop ends.
 * A property required by any class ends up only in the required map. Both writers are fields
 * shared by the write methods, opened before and closed after all writes.
 */
package org.dorrorix.model.jena;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import junit.framework.TestCase;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dorrorix.model.EIClass;
import org.dorrorix.model.EIEntity;
import org.dorrorix.model.EIOntModel;
import org.dorrorix.model.EIProperty;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Writes the class and property definitions of the eagle-i data model
 * to text files.
 */
public class WriteDefinitions extends TestCase {

	private static final Log logger = LogFactory.getLog(WriteDefinitions.class);
    
	private EIOntModel dorrorixOntModel;
	
	private FileWriter fwClassDefinitions;
	private FileWriter fwPropertyDefinitions;
	
   /**
    * Records each visited class in mapClasses keyed by its entity, so a second visit of the same
    * entity replaces the first; properties are ignored.
    */
   class DataModelVisitor implements EIOntModel.Visitor {

		public void visit(EIClass c, Deque<String> stack) {
           WriteDefinitions.this.mapClasses.put(c.getEntity(), c);
            // The log line runs before the increment, so it fires at 0, 20, 40 and so on; on the
            // 21st visit count is 20 and the message reports 20 classes.
            if (count % 20 == 0) logger.info(count + " classes have been checked.");
            count++;
		}

		public void visit(EIProperty p, Deque<String> stack) {
		}		
    }
   
    /**
     * Sorted by the ordering of EIEntity, which fixes the order of entries in the class file.
     */
    private TreeMap<EIEntity, EIClass> mapClasses = new TreeMap<EIEntity, EIClass>();
    /**
     * Property entity to definition text; as a HashMap its iteration order, and so the order in
     * the property file, is not sorted.
     */
    private HashMap<EIEntity, String> mapRequiredProperties = new HashMap<EIEntity, String>();
    private HashMap<EIEntity, String> mapNonRequiredProperties = new HashMap<EIEntity, String>();
    
    public int count = 0;
    public int numProperties = 0;
    public int numClassesWithAltLabels = 0;


	@Override
	protected void setUp() throws Exception {
		// Set up the Spring application context and get the model bean.
		ApplicationContext context = new ClassPathXmlApplicationContext(
				new String[] { "jena-model-config.xml" });
		dorrorixOntModel = (EIOntModel) context.getBean("dorrorixOntModel");
	}

	public void testWriteDefinitions() {
		try {
			
			// Get a version string (without date) for the file names
			String version = dorrorixOntModel.getVersion();
			// Keeps the text before the first space, e.g. "2.0 extra" gives "2.0"; a version with
			// no space makes indexOf return -1 and substring throw
			// StringIndexOutOfBoundsException.
			version = version.substring(0, version.indexOf(' '));
			
			// The directory is emptied and recreated, so files from earlier runs are removed
			// before writing.
			File dir = ensureOutputDirectory("target/output/definitions");
			File f = new File(dir, "ClassDefinitions-" + version + ".txt");
			fwClassDefinitions = new FileWriter(f);
			f = new File(dir, "PropertyDefinitions-" + version + ".txt");
			fwPropertyDefinitions = new FileWriter(f);
			
	        // Compile the maps
			ArrayList<EIOntModel.Visitor> visitors = new ArrayList<EIOntModel.Visitor>();
			DataModelVisitor v = new DataModelVisitor();
			visitors.add(v);
			// Must finish before the loop below, since only the visitor fills mapClasses.
			dorrorixOntModel.traverseDataModel(visitors);
			
			// Class definition file
			logger.info("Writing class definitions.");
			// Besides writing, each call adds the class's properties to the required or
			// non-required map used below.
			for (EIClass c : mapClasses.values()) {
				writeClassDefinition(c);
			}

			// Properties definition file
			logger.info("Write of class definitions complete.  Writing properties file.");

			fwPropertyDefinitions.write("====== BEGIN REQUIRED PROPERTIES ======\r\n");
			for (EIEntity rp : mapRequiredProperties.keySet()) {
				writePropertyDefinition(rp, mapRequiredProperties.get(rp));
			}
			fwPropertyDefinitions.write("====== END REQUIRED PROPERTIES ======\r\n");
			// Non-required properties follow the end marker directly, with no marker of their own.
			for (EIEntity rp : mapNonRequiredProperties.keySet()) {
				writePropertyDefinition(rp, mapNonRequiredProperties.get(rp));
			}
			
			logger.info("Write of definitions complete.");

			// Clean up
			fwClassDefinitions.close();
			fwPropertyDefinitions.close();
			
		} catch (IOException e) {
			logger.error(e);
			// Any IOException fails the test after logging it.
			assertTrue(false);
		}
	}
	
	private void writeClassDefinition(EIClass c) {
		try {

			fwClassDefinitions.write("CLASS:  ");
			if (c.isInferred()) fwClassDefinitions.write("(Inferred)  ");
			fwClassDefinitions.write(c.getEntity().toString());
			fwClassDefinitions.write("\r\n");
			
			List<EIClass> superClasses = dorrorixOntModel.getSuperClasses(c.getEntity().getURI());
			
			// Labels are joined with "  |  ", e.g. A, B, C gives "A  |  B  |  C"; with no
			// supertypes the line is left out.
			if ((superClasses != null) && (superClasses.size() > 0)) {
				fwClassDefinitions.write("Super types:  ");
				for (int i=0; i<superClasses.size(); i++) {
					EIClass sc = superClasses.get(i);
					fwClassDefinitions.write(sc.getEntity().getLabel());
					if (i < superClasses.size() - 1) {
						fwClassDefinitions.write("  |  ");
					}
				}
				fwClassDefinitions.write("\r\n");
			}
			
			
			// write definition
			String definition = dorrorixOntModel.getClassDefinition(c.getEntity().getURI());
			if (definition == null)
				definition = "NO DEFINITION";
			fwClassDefinitions.write("\r\n");
			fwClassDefinitions.write(definition);
			fwClassDefinitions.write("\r\n");
			fwClassDefinitions.write("\r\n");
			
			// write properties
			List<EIProperty> properties = dorrorixOntModel.getProperties(c.getEntity().getURI());
			// for each property
			for (int i=0; i<properties.size(); i++) {
				EIProperty p = properties.get(i);
				
				// default
				definition = dorrorixOntModel.getPropertyDefinition(p.getEntity().getURI());
				if (definition == null)
					definition = "NO DEFINITION";
				
				// A value restriction marks the property required; removing it from the
				// non-required map keeps each property in one map, even if an earlier class listed
				// it as non-required.
				if (p.getValueRestriction() != null) { 
					fwClassDefinitions.write("REQUIRED: ");
					mapRequiredProperties.put(p.getEntity(), definition);
					mapNonRequiredProperties.remove(p.getEntity());
				} else {
					// don't add to non-required map if it already exists in required map
					if (mapRequiredProperties.get(p.getEntity()) == null) {
						mapNonRequiredProperties.put(p.getEntity(), definition);
					}
				}
				fwClassDefinitions.write(p.getEntity().toString());
				fwClassDefinitions.write("\r\n");
			}
			
			fwClassDefinitions.write("--------------------------------------------------\r\n");
		} catch (IOException e) {
			// Wrapped because the caller's catch handles only IOException, so a write failure here
			// ends the test as an error instead.
			throw new RuntimeException(e);
		}
	}	
	
	private void writePropertyDefinition(EIEntity entity, String definition) {
		try {

			fwPropertyDefinitions.write("PROPERTY:  ");
			fwPropertyDefinitions.write(entity.toString());
			fwPropertyDefinitions.write("\r\n");
			fwPropertyDefinitions.write("\r\n");
			
			// write definition
			if (definition == null)
				definition = "NO DEFINITION";
			fwPropertyDefinitions.write(definition);
			fwPropertyDefinitions.write("\r\n");
			fwPropertyDefinitions.write("\r\n");
			
			fwPropertyDefinitions.write("--------------------------------------------------\r\n");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}	
	
	
	
	/**
	 * Ensure the named directory exists, creating it if necessary, and start
	 * with an empty directory. If the existing directory cannot be deleted or
	 * the directory cannot be created, log an error and throw a
	 * RuntimeException. Returns null for an empty or null path.
	 */
	static public File ensureOutputDirectory(String outputPath) throws IOException {
		// Callers get null here, and new File(null, name) then resolves against the working
		// directory.
		if (outputPath == null || outputPath.length() == 0) {
			logger.error("Empty or null output path");
			return null;
		}
		File outputDir = new File(outputPath);
		logger.info("Generating test data to directory: "
				+ outputDir.getAbsolutePath());
		// Clear existing directory
		if (outputDir.exists()) {
			// Only direct children are deleted; a subdirectory that still has contents stays, so
			// the delete below fails and throws.
			File[] dirContent = outputDir.listFiles();
			for (File f : dirContent)
				f.delete();
			if (!outputDir.delete()) {
				logger.error("Failed to delete output directory "
						+ outputDir.getAbsolutePath());
				throw new RuntimeException("Failed to delete output directory "
						+ outputDir.getAbsolutePath());
			}
		}
		// mkdirs also creates missing parents such as target/output; it returns false if the
		// directory could not be made.
		if (!outputDir.mkdirs()) {
			logger.error("Failed to create output directory "
					+ outputDir.getAbsolutePath());
			throw new RuntimeException("Failed to create output directory "
					+ outputDir.getAbsolutePath());
		}
		return outputDir;
	}
}
