/*
 * Thin front for classpath version operations: each method forwards its arguments unchanged to the
 * shared CreateCPDBLayer instance and returns the result, with no caching or checks.
 */
package com.brirador.web.dwr.createcpversion;

import java.util.Collection;

public class CreateCPManager
{

	public Collection<String> getAllVersions()
	{

		return CreateCPDBLayer.getInstance().getAllVersions();

	}

	public ClassPathBean getDataByVersion(String versionid)
	{

		return CreateCPDBLayer.getInstance().getDataByVersion(versionid);

	}

	public String saveVersion(ClassPathBean bean)
	{

		return CreateCPDBLayer.getInstance().saveVersion(bean);

	}

	public String deleteVersion(String versionid)
	{

		return CreateCPDBLayer.getInstance().deleteVersion(versionid);

	}

	/**
	 * Only the multi-user assignment is exposed; each name is assigned in turn.
	 */
	public String assignVersion(Collection<String> userNames, String versionid)
	{

		return CreateCPDBLayer.getInstance().assignVersion(userNames, versionid);

	}

}
