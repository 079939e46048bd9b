/*
 * Checks the local queries and settings the screens depend on, run under Robolectric. Before each
 * test, one synchronization answer is parsed with Gson into a WebUserDTO and stored through
 * saveRestWebUser, the same path a REST synchronization takes. Each test then asks the managers of
 * the DatabaseHelper singleton, or the ItemDispenseApp settings, about that data.
 */
package abs.itemdispense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.db.DistributionPointDTO;
import abs.itemdispense.db.WearerEmploymentDTO;
import abs.itemdispense.db.WebUserDTO;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The local data rules the screens rest on, with data saved as a REST synchronization saves it. */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

    /**
     * Gson accepts the single quotes. The tests rely on these rows: point 2 (East) given by DDP,
     * Ann at point 1 and Bob at point 2, and item 100 carrying the codes E2000001 and B100.
     */
    static final String DATA = "{'WEC':'OK','WUID':1,'WUN':'JOHN','SR':'W','OIR':'W','DDP':2,"
            + "'distributionPointList':[{'ID':1,'DE':'West'},{'ID':2,'DE':'East'},{'ID':3,'DE':'North'}],"
            + "'productList':[{'ID':1,'DE':'Shirt'}],'sizeDefinitionList':[{'ID':1,'SC':'M','DE':'Medium'}],"
            + "'wearerEmploymentList':[{'ID':10,'WN':'Ann','FN':'Nurse','DD':1},{'ID':11,'WN':'Bob','FN':'','DD':2}],"
            + "'uniqueItemList':[{'ID':100,'PI':'E2000001','SI':'B100','PD':1,'SZ':1}],"
            + "'configurationList':[{'PN':'SETTINGSPASSWORDIDA','PV':'pw'}]}";

    private DatabaseHelper db;

    @Before
    public void load() {
        // Runs before every test, so each one sees the data as a fresh synchronization stores it.
        WebUserDTO.saveRestWebUser(new Gson().fromJson(DATA, WebUserDTO.class));
        db = DatabaseHelper.getInstance();
    }

    @Test
    public void uniqueItemIsFoundByPrimaryOrSecondaryIdCode() {
        // The same item is reached through either of its two codes, and an unknown code gives null
        // rather than an exception.
        assertEquals(100, db.getUniqueItemDbManager().getUniqueItemByIdCode("E2000001").getId());
        assertEquals(100, db.getUniqueItemDbManager().getUniqueItemByIdCode("B100").getId());
        assertNull(db.getUniqueItemDbManager().getUniqueItemByIdCode("UNKNOWN"));
        // the code is a value, not SQL
        assertNull(db.getUniqueItemDbManager().getUniqueItemByIdCode("X' OR 'A'='A"));
    }

    @Test
    public void onlyTheCurrentDistributionPointsEmploymentsAreListed() {
        // The filtered list follows whatever current point is set in ItemDispenseApp, while
        // getAllEmployments ignores it and still returns both rows.
        ItemDispenseApp.setCurrentDistributionPointId(2);
        List<WearerEmploymentDTO> wearers = db.getWearerEmploymentDbManager().getAllEmploymentsForDistributionPoint();
        assertEquals(1, wearers.size());
        assertEquals("Bob", wearers.get(0).getWearerName());
        assertEquals(2, db.getWearerEmploymentDbManager().getAllEmployments().size());
    }

    @Test
    public void distributionPointsComeByDescriptionAndTheDefaultIsFoundByEquality() {
        List<DistributionPointDTO> points = db.getDistributionPointDbManager().getAllDistrPointsAlphabetically();
        // Sorted by description: East, North, West.
        assertEquals("East", points.get(0).getDescription());
        assertEquals("West", points.get(2).getDescription());
        DistributionPointDTO defaultPoint = db.getDistributionPointDbManager().queryForId(ItemDispenseApp.getDefaultDistributionPoint());
        // indexOf compares with equals, so this holds only if the point loaded by queryForId
        // equals the listed one. It is 0 because the default, East, sorts first.
        assertEquals(0, points.indexOf(defaultPoint));
    }

    @Test
    public void settingsAreStoredAsPropertyRows() {
        // An unset host reads back as "-1".
        assertEquals("-1", ItemDispenseApp.getHostIP());
        ItemDispenseApp.setHostIP("127.0.0.1");
        ItemDispenseApp.setIsAutoSync(true);
        ItemDispenseApp.setIsCustomerWebPath(true);
        ItemDispenseApp.setAntennaPower("21");
        // Each setter writes one property row under its own name, and the getter reads the value
        // back from that row.
        assertEquals("127.0.0.1", db.getGlobalDbManager().queryForPropertyValue("HOSTIP"));
        assertEquals("127.0.0.1", ItemDispenseApp.getHostIP());
        assertTrue(ItemDispenseApp.isAutoSync());
        assertTrue(ItemDispenseApp.isCustomWebPath());
        assertEquals("21", db.getGlobalDbManager().queryForPropertyValue("ANTENNAPOWER"));
    }

    @Test
    public void clearAllTablesEmptiesEveryTable() {
        // Besides the synchronized tables, the stored size rule is reset too, so it reads "-1"
        // like an unset setting.
        db.clearAllTables();
        assertTrue(db.getDistributionPointDbManager().getAllDistrPointsAlphabetically().isEmpty());
        assertTrue(db.getWearerEmploymentDbManager().getAllEmployments().isEmpty());
        assertNull(db.getUniqueItemDbManager().getUniqueItemByIdCode("E2000001"));
        assertNull(db.getConfigurationDbManager().getConfigurationByPropertyName("SETTINGSPASSWORDIDA"));
        assertEquals("-1", ItemDispenseApp.getSizeRule());
    }
}
