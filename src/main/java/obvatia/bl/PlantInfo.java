/*
 * Plain holder of a plant's ID, code, name and ordered module list; findModule looks up a module
 * by its code.
 */
package obvatia.bl;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A plant as the licence lists it, with its modules. The ID is that of the PLANT row once the
 * licence is stored.
 */
public class PlantInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String code;
	private String name;
	private ArrayList<Module> moduleList = new ArrayList<Module>();

	public PlantInfo() {
	}

	public PlantInfo(String code, String name) {
		this.code = code;
		this.name = name;
	}

	public long getID() {
		return id;
	}

	public void setID(long id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<Module> getModuleList() {
		return moduleList;
	}

	public void setModuleList(ArrayList<Module> moduleList) {
		// A null list becomes an empty one, so findModule and callers can loop without a null
		// check.
		this.moduleList = moduleList == null ? new ArrayList<Module>() : moduleList;
	}

	public Module getModule(int index) {
		// An index out of range throws IndexOutOfBoundsException from the list.
		return moduleList.get(index);
	}

	public void addModule(Module module) {
		moduleList.add(module);
	}

	public Module findModule(String moduleCode) {
		if (moduleCode == null) {
			return null;
		}
		for (Module module : moduleList) {
			// The first module with an equal code wins; a null code or no match gives null.
			if (moduleCode.equals(module.getCode())) {
				return module;
			}
		}
		return null;
	}
}
