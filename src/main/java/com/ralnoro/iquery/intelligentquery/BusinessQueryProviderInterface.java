package com.ralnoro.iquery.intelligentquery;

import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.storage.olap.OLAPException;

/**
 * A model made from a business query, which it runs again when asked.
 */
public interface BusinessQueryProviderInterface {

	BusinessQuery getBusinessQuery();

	/** Makes the model the result of the query as it stands now. */
	void refreshBusinessQuery(BusinessQuery query) throws OLAPException;
}
