package org.dorrorix.model.jena;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import junit.framework.TestCase;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dorrorix.model.EIClass;
import org.dorrorix.model.EIOntModel;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Writes the indented term label hierarchy of each top-level and
 * non-resource base class to its own text file.
 */
public class WriteTermLists extends TestCase {

	private static final Log logger = LogFactory.getLog(WriteTermLists.class);
    
	private EIOntModel dorrorixOntModel;
    
	@Override
	protected void setUp() throws Exception {
		// Set up the Spring application context and get the model bean.
		ApplicationContext context = new ClassPathXmlApplicationContext(
				new String[] { "jena-model-config.xml" });
		dorrorixOntModel = (EIOntModel) context.getBean("dorrorixOntModel");
	}

	/**
	 * One file is written per class, named by its label. A label shared between the two lists
	 * overwrites the earlier file.
	 */
	public void testWriteTermLists() {
		try {
		
			// This may be null. The File(File, String) constructor then resolves each name against
			// the working directory.
			File dir = ensureOutputDirectory("target/output/termlists");
			List<EIClass> top = dorrorixOntModel.getTopLevelClasses();
			for (EIClass c : top) {
				File f = new File(dir, c.getEntity().getLabel() + ".txt");
				logger.info("Writing terms to: " + f.getAbsolutePath());
				FileWriter fw = new FileWriter(f);
				writeTermLabels(dorrorixOntModel, 0, c, fw);
				fw.close();
			}
			List<EIClass> nonres = dorrorixOntModel.getNonResourceBaseClasses();
			for (EIClass c : nonres) {
				File f = new File(dir, c.getEntity().getLabel() + ".txt");
				logger.info("Writing terms to: " + f.getAbsolutePath());
				FileWriter fw = new FileWriter(f);
				writeTermLabels(dorrorixOntModel, 0, c, fw);
				fw.close();
			}
			logger.info("Write of term lists complete.");
		} catch (IOException e) {
			logger.error(e);
			assertTrue(false);
		}
	}
	
	/**
	 * Writes the tree depth-first with two spaces per level, so depth 2 is indented by four
	 * spaces.
	 */
	private void writeTermLabels(EIOntModel model, int depth,  EIClass c, FileWriter fw) throws IOException {
		for (int i=0; i<depth; i++) {
			fw.write("  ");
		}
		fw.write(c.getEntity().getLabel());
		fw.write("\r\n");
		
		if (c.hasSubClass()) {
			List<EIClass> subclasses = model.getSubClasses(c.getEntity().getURI());
			for (EIClass subclass : subclasses) {
				writeTermLabels(model, depth+1, subclass, fw);
			}
		}
	}
	
	
	/**
	 * Ensure the named directory exists, deleting an existing one first.
	 * A failed delete is only logged; if the directory cannot be created,
	 * log an error message and return null.
	 */
	static public File ensureOutputDirectory(String outputPath) throws IOException {
		if (outputPath == null || outputPath.length() == 0) {
			logger.error("Empty or null output path");
			return null;
		}
		File outputDir = new File(outputPath);
		logger.info("Generating test data to directory: "
				+ outputDir.getAbsolutePath());
		// Delete existing directory
		if (outputDir.exists()) {
			// File.delete fails on a non-empty directory, so its files go first.
			for (File f : outputDir.listFiles())
				f.delete();
			if (!outputDir.delete()) {
				logger.error("Failed to delete output directory "
						+ outputDir.getAbsolutePath());
			}
		}
		if (!outputDir.mkdirs()) {
			logger.error("Failed to create output directory "
					+ outputDir.getAbsolutePath());
			return null;
		}
		return outputDir;
	}
}
