/*
 * Mutable set of directory search criteria: email, full name and company values, how they are
 * matched, and a limit on the number of results.
 */
package com.calvoria.android.common.directory;

public interface SearchParameters 
{
    void setEmail(String email);

    String getEmail();
    
    void setFullName(String name);
    
    String getFullName();
    
    void setCompany(String company);

    String getCompany();
    
    void setSearchMatch(SearchMatch searchMatch);
    
    SearchMatch getSearchMatch();
    
    void setSizeLimit(int sizeLimit);
    
    int getSizeLimit();
}
