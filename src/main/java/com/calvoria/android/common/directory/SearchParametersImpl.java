package com.calvoria.android.common.directory;

/**
 * Plain holder of the search criteria. Unset values are null (the searcher then matches on
 * substrings), and the size limit is 0, which sets no limit of its own (a server limit still
 * applies).
 */
public class SearchParametersImpl implements SearchParameters
{
    private String email;
    private String fullName;
    private String company;
    private SearchMatch searchMatch;
    private int sizeLimit;

    @Override
    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    @Override
    public String getFullName() {
        return fullName;
    }

    @Override
    public void setCompany(String company) {
        this.company = company;
    }

    @Override
    public String getCompany() {
        return company;
    }

    @Override
    public void setSearchMatch(SearchMatch searchMatch) {
        this.searchMatch = searchMatch;
    }

    @Override
    public SearchMatch getSearchMatch() {
        return searchMatch;
    }

    @Override
    public void setSizeLimit(int sizeLimit) {
        this.sizeLimit = sizeLimit;
    }

    @Override
    public int getSizeLimit() {
        return sizeLimit;
    }
}
