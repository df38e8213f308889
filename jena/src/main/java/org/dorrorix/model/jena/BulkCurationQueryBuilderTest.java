/*
 * Checks the SPARQL text that BulkCurationQueryBuilder's diagnoseQuery builds from a type, a
 * property, a value and a value kind. One builder is fetched before any test runs and is shared by
 * all tests through a static field. Each diagnose test uses the same type with a different
 * property and value, then compares the whole query string, so spacing, prefix and clause order
 * are all pinned.
 */
package org.dorrorix.model.jena;

import org.dorrorix.model.EIURI;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class BulkCurationQueryBuilderTest {

    
    private static QueryBuilder bulkQueryBuilder;
    
    @BeforeClass
    public static void setUpBeforeClass() throws Exception {
        
        bulkQueryBuilder = BulkCurationQueryBuilder.getInstance();
    }

    @AfterClass
    public static void tearDownAfterClass() throws Exception {
    }


    @Test
    public void testGetPropertyReplaceQueryWhenObjectIsLiteral() {
    }

    @Test
    public void testGetPropertyReplaceQueryWhenObjectIsResource() {
    }
   
    @Test
    public void testGetObjectResourceReplaceQuery() {
    }

    @Test
    public void testGetObjectLiteralReplaceQuery() {
    }

    @Test
    public void testGetDelteQueryWhenObjectIsLiteral() {
    }
    
    @Test
    public void testGetDelteQueryWhenObjectIsResource() {
    }
    
    /**
     * Test method for {@link org.dorrorix.model.jena.BulkCurationQueryBuilder#diagnoseQuery}.     
     */
    @Test
    public void testDiagnoseQueryWhenObjectIsResource() {
    	
    	// With objectIsResource the value string is written into the query inside angle brackets,
    	// as an IRI.
    	String query = 
    			bulkQueryBuilder.diagnoseQuery(
    					EIURI.create("http://purl.obolibrary.org/obo/ERO_0000005"), //type
    					EIURI.create("http://purl.obolibrary.org/obo/ERO_0000390"), //property
    					"http://data.sample.example/i/0000012a-2519-87fe-5617-794280000000",//value
    					QueryBuilder.RDFobjectType.objectIsResource //valueType
    					);
    	// The exact match means any change to whitespace, the unused ei-dt prefix or the order of
    	// the triple patterns fails this test.
    	Assert.assertEquals("PREFIX ei-dt: <http://eagle-i.org/ont/datatools/1.0/> SELECT DISTINCT ?r_subject ?r_type ?r_label WHERE { ?r_subject a <http://purl.obolibrary.org/obo/ERO_0000005> . ?r_subject <http://www.w3.org/2000/01/rdf-schema#label> ?r_label . ?r_subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?r_type ." + 
    				" ?r_subject <http://purl.obolibrary.org/obo/ERO_0000390> <http://data.sample.example/i/0000012a-2519-87fe-5617-794280000000> . " +
    					"}", query);
    			
    }
    
    /**
     * Test method for {@link org.dorrorix.model.jena.BulkCurationQueryBuilder#diagnoseQuery}.     
     */
    @Test
    public void testDiagnoseQueryWhenObjectIsLiteral() {
    	
    	// With objectIsLiteral the same value position gets a plain quoted string, with no
    	// language tag or datatype.
    	String query = 
    			bulkQueryBuilder.diagnoseQuery(
    					EIURI.create("http://purl.obolibrary.org/obo/ERO_0000005"), //type
    					EIURI.create("http://purl.obolibrary.org/obo/ERO_0000045"), //property
    					"Different fees apply to ACME external personnel.",//value
    					QueryBuilder.RDFobjectType.objectIsLiteral //valueType
    					);
    	// Only the final triple differs from the resource case: its object is the escaped, quoted
    	// literal.
    	Assert.assertEquals("PREFIX ei-dt: <http://eagle-i.org/ont/datatools/1.0/> SELECT DISTINCT ?r_subject ?r_type ?r_label WHERE { ?r_subject a <http://purl.obolibrary.org/obo/ERO_0000005> . ?r_subject <http://www.w3.org/2000/01/rdf-schema#label> ?r_label . ?r_subject <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ?r_type ." + 
    				" ?r_subject <http://purl.obolibrary.org/obo/ERO_0000045> \"Different fees apply to ACME external personnel.\" . " +
    					"}", query);
    			
    }
 }
