package unnamed;

public interface BaseViewModelComponentBuilder {
  BaseViewModelComponentBuilder setSavedStateHandleHolder(SavedStateHolder savedStateHandleHolder);

  BaseViewModelComponent build();
}
