/*
 * Backs a console page that lists tokens either as registered to users or as currently seen by the
 * provider, and runs bulk actions on the selected rows. The constructor reads the shared filter
 * from TokenHelper and loads one of the two lists. Both lists are cached in fields and rebuilt
 * only after they are set back to null. The delete, enable, disable and session-type actions take
 * the table's selected row keys and change each token through the provider. They then drop the
 * registered cache, clear the selection and publish an audit event listing the changed token ids.
 */
package com.sun.ut.console.tokens;

import com.sun.data.provider.RowKey;
import com.sun.data.provider.TableDataProvider;
import com.sun.data.provider.impl.ObjectListDataProvider;
import com.sun.ut.console.BaseHandler;
import com.sun.ut.console.Context;
import com.sun.ut.console.I18N;
import com.sun.ut.console.RawTokenWrapper;
import com.sun.ut.console.SelectHelper;
import com.sun.ut.service.LogicalToken;
import com.sun.ut.service.Provider;
import com.sun.ut.service.RawToken;
import com.sun.ut.service.ServiceException;
import com.sun.ut.service.User;
import com.sun.web.ui.component.TableRowGroup;
import com.sun.web.ui.model.Option;
import com.sun.web.ui.model.OptionTitle;

import java.util.ArrayList;
import java.util.List;

public class TokensHandler extends BaseHandler {
	public static final String SESSTYPE_DEFAULT = "default";
	public static final String SESSTYPE_KIOSK = "kiosk";
	public static final String SESSTYPE_REGULAR = "regular";
	
	/**
	 * The first entry is a non-selectable heading; the three option values match the SESSTYPE
	 * constants that modifySession compares against sessionType.
	 */
	private Option[] sessionActionsOptions = new Option[] { new OptionTitle(
			I18N.getResource("tokens_session_type_actions")), new Option(
			SESSTYPE_DEFAULT, I18N.getResource("tokens_set_default")),
			new Option(SESSTYPE_KIOSK, I18N.getResource("tokens_set_kiosk")),
			new Option(SESSTYPE_REGULAR, I18N.getResource("tokens_set_regular")) };

	/**
	 * Set from the session-type menu and reset to the empty string after modifySession, so a later
	 * submit without a choice falls through to the default branch.
	 */
	private String sessionType = "";

	private List registeredUsers;

	private List registeredTokens;

	private List currentTokens;

	private boolean needConfirmation = false;

	private TableRowGroup tableRowGroup;

	/**
	 * Tracks the table's row selection through the tokensRowGroup.tableRow expression; each bulk
	 * action clears it after a successful run.
	 */
	private SelectHelper selectHelper = new SelectHelper(
			"#{tokensRowGroup.tableRow}");

	public TokensHandler() {
		// Field initializers run before this body, so searchCriteria is already set here; any
		// filter other than "registered", including "current", loads the current tokens list.
		String filter = TokenHelper.getSearchCriteria().getFilter();
		SearchCriteria searchCriteria = this.searchCriteria;
		if (filter.equals("registered")) {
			getRegisteredTokens();
		} else {
			getCurrentTokens();
		}
	}

	/**
	 * Flattens every user's logical tokens into one list of wrapped raw tokens, stamping each raw
	 * token with an owner name, the user's description and the logical token's session type. The
	 * list is built once and cached; filter is still applied on every call. If the provider
	 * throws, the error is logged and shown, and whatever was added before the failure stays
	 * cached.
	 */
	public ObjectListDataProvider getRegisteredTokens() {
		if (registeredTokens == null) {
			try {
				registeredTokens = new ArrayList();
				registeredUsers = getProvider().searchUsers("*");
				// Holds the suffixed names handed out during this build only, so numbering
				// restarts on each reload.
				ArrayList aliasUsers = new ArrayList();
				for (int i = 0; i < registeredUsers.size(); i++) {
					User user = (User) registeredUsers.get(i);
					List logicalTokens = user.getLogicalTokens();
					if (logicalTokens != null) {
						for (int j = 0; j < logicalTokens.size(); j++) {
							LogicalToken logicalToken = (LogicalToken) logicalTokens.get(j);
							List rawTokens = logicalToken.getRawTokens();
							if (rawTokens != null) {
								String username = user.getUserName();

								// A logical token with several raw tokens gets a numbered owner
								// name. For user ann with two such logical tokens, the first gets
								// ann[1] and the loop moves the second on to ann[2]; a single raw
								// token keeps the plain name ann.
								if (rawTokens.size() > 1) {
									int n = 1;
									do {
										String index = Integer.toString(n);
										username = (new StringBuffer())
												.append(user.getUserName())
												.append("[")
												.append(index)
												.append("]").toString();
										n++;
									} while (aliasUsers.contains(username));
									
									aliasUsers.add(username);
								}

								for (int k = 0; k < rawTokens.size(); k++) {
									RawToken rawToken = (RawToken) rawTokens.get(k);
									rawToken.setOwner(username);
									rawToken.setDescription(user.getDescription());
									rawToken.setSessionType(logicalToken.getSessionType());
									registeredTokens.add(new RawTokenWrapper(rawToken));
								} // for each physical token
							} // if raw tokens != null
						} // for the list of the user's tokens
					} // if user's tokens != null
				} // for each user
			} catch (ServiceException se) {
				getLogger().severe(se.toString());
				getStatusMessage().error("tokens_alert_get", se);
			}
		}

		filter(registeredTokens);
		return new ObjectListDataProvider(registeredTokens);
	}

	public void setRegisteredTokensList(List newRegisteredTokens) {
		registeredTokens = newRegisteredTokens;
	}

	/**
	 * Lists tokens the provider reports as current, skipping any whose id is null or empty; filter
	 * runs only when the list is first built.
	 */
	public TableDataProvider getCurrentTokens() {
		if (currentTokens == null) {
			try {
				currentTokens = new ArrayList();
				List unfilteredTokens = getProvider().getCurrentTokens();
				for (int i = 0; i < unfilteredTokens.size(); i++) {
					RawToken rawToken = (RawToken) unfilteredTokens.get(i);
					if (rawToken.getId() != null && rawToken.getId().length() > 0)
						currentTokens.add(rawToken);
				}
				filter(currentTokens);
			} catch (ServiceException se) {
				getLogger().severe(se.toString());
				getStatusMessage().error("tokens_alert_get", se);
			}
		}
		return new ObjectListDataProvider(currentTokens);
	}
	
	public void setCurrentTokensList(List newCurrentTokens) {
		currentTokens = newCurrentTokens;
	}
	
	/**
	 * Stores the token id from the request in the session and looks up the owning user's id among
	 * the registered tokens. If no token matches, selectedUserId is stored as null.
	 */
	public String selectToken()	{
		String selectedTokenId = Context.getRequestParameter("selectedTokenId");
		Context.setSessionAttribute("selectedTokenId", selectedTokenId);
		
		// find the user's Id for the selected token
		String selectedUserId = null;
		for (int i = 0; i < getRegisteredTokensList().size(); i++) {
			RawToken rawToken = (RawToken)getRegisteredTokensList().get(i); 
			if (selectedTokenId.equals(rawToken.getId())) {
				User user = rawToken.getLogicalToken().getUser();
				selectedUserId = user.getId();
				break;
			}
		}
		
		Context.setSessionAttribute("selectedUserId", selectedUserId);
				
		return "viewTokenDetails";
	}
	
	/**
	 * On a null selection it returns success with no change. If any token fails, it stops with an
	 * empty outcome: tokens deleted before the failure stay deleted, the cache is not reset and no
	 * audit event is published.
	 */
	public String delete() {
		// Process the content of the table
		RowKey[] rowKeys = tableRowGroup.getRenderedSelectedRowKeys();
		if (rowKeys == null) {
			return "success";
		}

		ObjectListDataProvider oldp = this.getRegisteredTokens();
		ArrayList deletedTokens = new ArrayList();
		String tokenId = null;

		for (int i = 0; i < rowKeys.length; i++) {
			RowKey rowKey = rowKeys[i];
			RawToken rawToken = (RawToken) oldp.getObject(rowKey);

			try {
				deleteToken(rawToken);
			} catch (ServiceException se) {
				getLogger().severe(se.toString());
				getStatusMessage().error("tokens_alert_delete", se);
				return "";
			}

			deletedTokens.add(rawToken.getId());
			if (i == 0) {
				tokenId = rawToken.getId();
			}
		}
		// force a reload of the table's data to refresh any changes from the
		// database
		this.setRegisteredTokensList(null);

		// clear the table
		selectHelper.clear();

		// Joins the ids as a bracketed list, so ids a and b give "[a, b]"; with no ids the audit
		// argument is the empty string.
		String tokens = "";
		if (deletedTokens.size() != 0) {
			tokens = tokens + "[";
			for (int i = 0; i < deletedTokens.size(); i++) {
				if (i == 0) {
					tokens = tokens + (String) deletedTokens.get(i);
				} else {
					tokens = tokens + ", " + (String) deletedTokens.get(i);
				}
			}
			tokens = tokens + "]";
		}
		
		Object[] args = { tokens };
		getAuditService().publishEvent("Users", "token_removed", args, 0);
		getStatusMessage().info("alert_stored_changes", "tokens_delete");
		return "success";
	}
	
	/**
	 * Enables each selected token through the provider; null selection, failure and audit handling
	 * follow the same rules as delete.
	 */
	public String enable() {
		// Process the content of the table
		RowKey[] rowKeys = tableRowGroup.getRenderedSelectedRowKeys();
		if (rowKeys == null) {
			return "success";
		}

		ObjectListDataProvider oldp = this.getRegisteredTokens();
		ArrayList enabledTokens = new ArrayList();
		String tokenId = null;

		for (int i = 0; i < rowKeys.length; i++) {
			RowKey rowKey = rowKeys[i];
			RawToken rawToken = (RawToken) oldp.getObject(rowKey);

			try {
				getProvider().modifyToken(rawToken.getId(), true);
			} catch (ServiceException se) {
				getLogger().severe(se.toString());
				getStatusMessage().error("tokens_alert_modify", se);
				return "";
			}

			enabledTokens.add(rawToken.getId());
			if (i == 0) {
				tokenId = rawToken.getId();
			}
		}
		// force a reload of the table's data to refresh any changes from the
		// database
		this.setRegisteredTokensList(null);

		// clear the table
		selectHelper.clear();

		String tokens = "";
		if (enabledTokens.size() != 0) {
			tokens = tokens + "[";
			for (int i = 0; i < enabledTokens.size(); i++) {
				if (i == 0) {
					tokens = tokens + (String) enabledTokens.get(i);
				} else {
					tokens = tokens + ", " + (String) enabledTokens.get(i);
				}
			}
			tokens = tokens + "]";
		}
		
		Object[] args = { tokens };
		getAuditService().publishEvent("Users", "token_enabled", args, 0);
		getStatusMessage().info("alert_stored_changes", "tokens_enable");
		return "success";
	}

	/**
	 * Disables each selected token; same selection, failure and audit rules as enable, with a
	 * false flag to modifyToken.
	 */
	public String disable() {
		// Process the content of the table
		RowKey[] rowKeys = tableRowGroup.getRenderedSelectedRowKeys();
		if (rowKeys == null) {
			return "success";
		}

		ObjectListDataProvider oldp = this.getRegisteredTokens();
		ArrayList disabledTokens = new ArrayList();
		String tokenId = null;

		for (int i = 0; i < rowKeys.length; i++) {
			RowKey rowKey = rowKeys[i];
			RawToken rawToken = (RawToken) oldp.getObject(rowKey);

			try {
				getProvider().modifyToken(rawToken.getId(), false);
			} catch (ServiceException se) {
				getLogger().severe(se.toString());
				getStatusMessage().error("tokens_alert_modify", se);
				return "";
			}

			disabledTokens.add(rawToken.getId());
			if (i == 0) {
				tokenId = rawToken.getId();
			}
		}
		// force a reload of the table's data to refresh any changes from the
		// database
		this.setRegisteredTokensList(null);

		// clear the table
		selectHelper.clear();

		String tokens = "";
		if (disabledTokens.size() != 0) {
			tokens = tokens + "[";
			for (int i = 0; i < disabledTokens.size(); i++) {
				if (i == 0) {
					tokens = tokens + (String) disabledTokens.get(i);
				} else {
					tokens = tokens + ", " + (String) disabledTokens.get(i);
				}
			}
			tokens = tokens + "]";
		}
		
		Object[] args = { tokens };
		getAuditService().publishEvent("Users", "token_disabled", args, 0);
		getStatusMessage().info("alert_stored_changes", "tokens_disable");
		return "success";
	}
	
	/**
	 * Applies the chosen session type to the logical token behind each selected raw token. Raw
	 * tokens that share a logical token cause repeated calls with the same id.
	 */
	public String modifySession()	{
		// Process the content of the table
		RowKey[] rowKeys = tableRowGroup.getRenderedSelectedRowKeys();
		if (rowKeys == null) {
			return "success";
		}

		ObjectListDataProvider oldp = this.getRegisteredTokens();
		ArrayList editedTokens = new ArrayList();
		String tokenId = null;

		for (int i = 0; i < rowKeys.length; i++) {
			RowKey rowKey = rowKeys[i];
			RawToken rawToken = (RawToken) oldp.getObject(rowKey);

			LogicalToken logicalToken = rawToken.getLogicalToken();
			String id = logicalToken.getId();
			try {
				// Only "regular" and "kiosk" are matched; any other value, including the empty
				// string, sets the provider's default type.
				if (sessionType.equals(SESSTYPE_REGULAR))
					getProvider().setSessionType(id, Provider.SESSTYPE_REGULAR);
				else if (sessionType.equals(SESSTYPE_KIOSK))
					getProvider().setSessionType(id, Provider.SESSTYPE_KIOSK);
				else // default
					getProvider().setSessionType(id, Provider.SESSTYPE_DEFAULT);
			} catch (ServiceException se) {
				getLogger().severe(se.toString());
				getStatusMessage().error("tokens_alert_modify", se);
				return "";
			}

			editedTokens.add(rawToken.getId());
			if (i == 0) {
				tokenId = rawToken.getId();
			}
		}
		// force a reload of the table's data to refresh any changes from the
		// database
		this.setRegisteredTokensList(null);

		// clear the table
		selectHelper.clear();

		String tokens = "";
		if (editedTokens.size() != 0) {
			tokens = tokens + "[";
			for (int i = 0; i < editedTokens.size(); i++) {
				if (i == 0) {
					tokens = tokens + (String) editedTokens.get(i);
				} else {
					tokens = tokens + ", " + (String) editedTokens.get(i);
				}
			}
			tokens = tokens + "]";
		}
		
		// The audit event carries the session type before it is reset below.
		Object[] args = { sessionType, tokens };
		getAuditService().publishEvent("Users", "token_session_changed", args, 0);
		getStatusMessage().info("alert_stored_changes", "tokens_modify_session_changed");
		setSessionType("");
		return "success";
	}
	
	public TableRowGroup getTableRowGroup() {
		return tableRowGroup;
	}

	public void setTableRowGroup(TableRowGroup tableRowGroup) {
		this.tableRowGroup = tableRowGroup;
	}

	public SelectHelper getSelectHelper() {
		return selectHelper;
	}

	public Option[] getSessionActionsOptions() {
		return sessionActionsOptions;
	}

	public String getSessionType() {
		return sessionType;
	}

	public void setSessionType(String sessionType) {
		this.sessionType = sessionType;
	}
	
	public boolean isRegistered() { 
		// Compares with the exact string, so a null filter would throw rather than return false.
		return TokenHelper.getSearchCriteria().getFilter().equals("registered");
	}

	public boolean isCurrent() {
		return TokenHelper.getSearchCriteria().getFilter().equals("current");
	}

	/**
	 * Any filter other than "current" gets the registered title, matching the constructor's choice
	 * of list.
	 */
	public String getTitle() {
		String filter = TokenHelper.getSearchCriteria().getFilter();
		if (filter.equals("current")) {
			return I18N.getResource("tokens_title_current");
		} else {
			return I18N.getResource("tokens_title_registered");
		}
	}

	/**
	 * Does nothing in this class; being protected, a subclass can override it to narrow the list
	 * in place before it is wrapped.
	 */
	protected void filter(List tokens) {
	}

	/**
	 * Reloads the owner from the provider and finds the raw token by id. If its logical token
	 * holds more than one raw token only that token is deleted; if it is the last one the whole
	 * user is deleted. If no match is found, nothing is deleted.
	 */
	private void deleteToken(RawToken token) throws ServiceException {
		String id = token.getId();
		User user = token.getLogicalToken().getUser();
		user = getProvider().getUser(user.getId());
		List logicalTokens = user.getLogicalTokens();
		for (int i = 0; i < logicalTokens.size(); i++) {
			LogicalToken logicalToken = (LogicalToken)logicalTokens.get(i);
			List rawTokens = logicalToken.getRawTokens();
			for (int j = 0; j < rawTokens.size(); j++) {
				RawToken rawToken = (RawToken)rawTokens.get(j);				
				if (rawToken.getId().equals(id)) {
					if (rawTokens.size() > 1) {						
						getProvider().deleteToken(id);
					} else {
						getProvider().deleteUser(user.getId());
					}
					return;
				}
			}
		}
	}

	// Search utils
	public SearchCriteria getSearchCriteria() {
		return searchCriteria;
	}

    /**
     * Copies the form-bound criteria into the shared TokenHelper criteria, which the next
     * handler's constructor reads to pick its list, then navigates to the results view.
     */
    public String search() {
        SearchCriteria search = TokenHelper.getSearchCriteria();
        search.setFilter(searchCriteria.getFilter());
        search.setSearchString(searchCriteria.getSearchString());
		return "viewTokensSearchResults";
	}
    
    private SearchCriteria searchCriteria = new SearchCriteria();
    private boolean checkedKioskInstalled;
    private boolean isKioskInstalled;

    /**
     * Asks the provider once per handler instance and caches the answer, so later calls do not
     * query again.
     */
    public boolean isKioskInstalled() {
    	if (!checkedKioskInstalled) {
    		isKioskInstalled = getProvider().isKioskInstalled();
            checkedKioskInstalled = true;
    	}   	
    	return isKioskInstalled;
    }

	/**
	 * Gives the raw cached list for lookups, building it first through getRegisteredTokens when it
	 * has been cleared.
	 */
	private List getRegisteredTokensList() {
		if (registeredTokens == null)
			getRegisteredTokens();
		return registeredTokens;
	}
}
